package us.ixdelin.uvsense.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.ConnectivityManager
import android.net.Uri
import android.nfc.NfcManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.util.Pair

import com.google.firebase.analytics.FirebaseAnalytics

import io.realm.Realm
import io.realm.RealmList

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.SecureRandom
import java.util.Locale

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.capitalizeFirstLetterOfEachWord
import us.ixdelin.uvsense.extensions.isHighRiskUvDose
import us.ixdelin.uvsense.models.SunscreenProduct
import us.ixdelin.uvsense.receivers.ApplySunscreenAlarmReceiver

/**
 * Check whether the provided object is not null and perform the callback
 */
fun <T : Any, R> whenNotNull(input: T?, callback: (T) -> R?): R? {
    // A null result can come from either a null input or a null callback result.
    return if (input != null) {
        callback(input)
    } else {
        null
    }
}

/**
 * Store the provided bitmap in the private directory
 */
fun saveFileInPrivateDir(
    context: Context,
    bitmap: Bitmap,
    fileName: String,
    onSave: ((uri: Uri) -> Unit)? = null,
    onError: ((error: String) -> Unit)? = null
) {
    // The file is written off the main thread, and exactly one callback then runs on the UI
    // thread.
    context.doAsync {
        val filename = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName)
        var fileOutputStream: FileOutputStream? = null
        var success = false
        var errorString = "Error not known"

        try {
            fileOutputStream = FileOutputStream(filename)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream)
            fileOutputStream.flush()
            success = true
        } catch (e: IOException) {
            success = false
            errorString = e.message ?: "Error not known"
        } finally {
            // Close runs whether or not the write failed. A close error is only logged and does
            // not change success.
            try {
                fileOutputStream?.close()
            } catch (e: IOException) {
                Log.e("saveFileInPrivateDir", "exception in closing output stream. Error: ${e.message}")
            }
        }

        val uri = Uri.fromFile(filename)
        uiThread {
            if (success) {
                onSave?.invoke(uri)
            } else {
                onError?.invoke(errorString)
            }
        }
    }
}

/**
 * Read the rotation in degrees from the image's EXIF orientation
 */
fun getRotationFromCamera(uri: Uri): Int {
    var rotate = 0
    try {
        // uri.path is read as a filesystem path. Any exception, including a missing file, leaves
        // rotate at 0.
        val exif = ExifInterface(uri.path)
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        rotate = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> {
                0
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return rotate
}

/**
 * Rotate provided bitmap by the given angle
 */
fun rotate(bitmap: Bitmap?, degrees: Int): Bitmap? {
    var newBitmap = bitmap
    // A null bitmap or zero degrees returns the same instance. Otherwise a new bitmap is created
    // and the input is not recycled.
    if (newBitmap != null && degrees != 0) {
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.width, newBitmap.height, matrix, true)
    }
    return newBitmap
}

/**
 * Return uv index description and its associated color on the basis of provided uvIndex
 */
fun getUVIndexDescTextAndColor(uvIndex: Double): Pair<String, Int> {
    val languageContext = UVPApp.appContext.languageContext
    // Bands are half-open: 2.9 is low, 3.0 is moderate. NaN fails every comparison and falls to
    // extreme.
    return when {
        uvIndex < 0 -> Pair(languageContext.getString(R.string.unknown), android.R.color.black)
        uvIndex < 3 -> Pair(languageContext.getString(R.string.low), R.color.christi_green)
        uvIndex < 6 -> Pair(languageContext.getString(R.string.moderate), R.color.amber)
        uvIndex < 8 -> Pair(languageContext.getString(R.string.high), R.color.blaze_orange)
        uvIndex < 11 -> Pair(languageContext.getString(R.string.very_high), R.color.crimson)
        else -> Pair(languageContext.getString(R.string.extreme), R.color.fuchsia_blue)
    }
}

/**
 * Return trend text (High or Low) and its associated color on basis of provided trend
 */
fun getTrendTextAndColor(trend: Boolean): Pair<Int, Int> {
    return when (trend) {
        true -> Pair(R.string.high_risk, R.color.air_quality_poor)
        else -> Pair(R.string.low_risk, R.color.colorBrightGreen)
    }
}

/**
 * Return exposure risk text (High or Safe) and its associated color on the basis of provided uvExposure
 */
fun getUvExposureTextAndColor(uvExposure: Int): Pair<Int, Int> {
    return when {
        uvExposure.isHighRiskUvDose() -> Pair(R.string.high_risk, R.color.air_quality_poor)
        else -> Pair(R.string.safe, R.color.colorBrightGreen)
    }
}

/**
 * Return pollen index description and its associated color on the basis of provided pollenIndex
 */
fun getPollenDescTextAndColor(pollenIndex: Double): Pair<String, Int> {
    val languageContext = UVPApp.appContext.languageContext
    // Unlike the UV bands, upper bounds here are inclusive: 1.0 is low, 1.01 is moderate. NaN
    // falls to very high.
    return when {
        pollenIndex <= 1 -> Pair(languageContext.getString(R.string.low).capitalizeFirstLetterOfEachWord(), R.color.colorGreen)
        pollenIndex <= 2 -> Pair(languageContext.getString(R.string.moderate).capitalizeFirstLetterOfEachWord(), R.color.amber)
        pollenIndex <= 3 -> Pair(languageContext.getString(R.string.high).capitalizeFirstLetterOfEachWord(), R.color.blaze_orange)
        else -> Pair(languageContext.getString(R.string.very_high).capitalizeFirstLetterOfEachWord(), R.color.crimson)
    }
}

/**
 * Return List<E> from RealmList
 */
fun <E> listFromRealmList(realmList: RealmList<E>): List<E> {
    // Copies element references into a new list, so later changes to realmList do not alter it.
    val list = arrayListOf<E>()
    list.addAll(realmList)
    return list
}

/**
 * Calculate solar zenith angle based on given [szaParams]
 */
fun getSZA(szaParams: SZAParams): Double {
    // The utc string must be "HH:MM:SS". Fewer than three parts throws IndexOutOfBoundsException,
    // and a non-numeric part throws NumberFormatException. Example: "13:30:00" gives timeVal 13.5.
    val (latitude, longitude, utc, dayIndex) = szaParams
    val (s1, s2, s3) = utc.split(":")
    val timeVal = s1.toDouble() + s2.toDouble() / 60 + s3.toDouble() / 3600
    // 57.296 is degrees per radian, so this converts latitude to radians.
    val t4 = latitude / 57.296
    // Angle of the day within a 365-day year, in radians.
    val t6 = 2.0 * 3.14128 * dayIndex / 365
    val t7: Double =
        0.000075 + 0.001868 * Math.cos(t6) - 0.032077 * Math.sin(t6) - 0.014615 * Math.cos(2.0 * t6) -
            0.040849 * Math.sin(2.0 * t6)
    val t8: Double =
        0.006918 - 0.399912 * Math.cos(t6) + 0.070257 * Math.sin(t6) - 0.006758 * Math.cos(2.0 * t6) +
            0.000907 * Math.sin(2.0 * t6) - 0.002697 * Math.cos(3.0 * t6) + 0.00148 * Math.sin(3.0 * t6)
    val t9 = 3.14128 * timeVal / 12 - 3.14128 + 3.14128 * longitude / 180 + t7
    val zenith: Double = Math.sin(t8) * Math.sin(t4) + Math.cos(t8) * Math.cos(t4) * Math.cos(t9)
    // atan(x / sqrt(1 - x²)) equals asin(x), so this is asin(-zenith) + π/2, which is
    // acos(zenith), converted to degrees. Example: zenith 1 gives atan(-∞) + π/2 = 0°. If rounding
    // pushes |zenith| above 1, the result is NaN.
    return (Math.atan(-zenith / Math.sqrt(-zenith * zenith + 1)) + 2 * Math.atan(1.0)) * 57.296
}

/**
 * Indicates user is logged in or not
 */
fun isUserLoggedIn(): Boolean = getUserEmail().isNotEmpty()

/**
 * Switch off the sunscreen alarm
 */
fun clearAlarms() {
    switchOffAlarm(ApplySunscreenAlarmReceiver::class.java)
}

/**
 * Clear all prefs on logout
 */
fun clearSPOnLogout() {
    deleteUserEmail()
    saveDemandWareToken(null) // else the next (global) user counts as signed in to this account
    saveMBaasCustomerId(null)
    saveUserMovedToHomeScreen(false)
    saveBackgroundDataFetchingJobScheduled(false)
    saveBackgroundDataSyncJobScheduled(false)
    saveYesterdayDataSavingJobScheduled(false)
    saveMidnightJobScheduled(false)
    saveIsShowingPrePermissionDialog(false)
    saveEnvT1Notification(null)
    saveEnvT2Notification(null)
    saveEnvT3Notification(null)
    saveSunscreenNotification(null)
    saveRecurringScanNotification(null)
    saveSunsetSunriseReminderScheduled(false)
    saveLastTimeLocationDialog(null)
    saveNotiticationTriggerDayHistory(null)
    saveSunScreenReminderInterval(0)
    saveSelectedLanguage(null)
    saveSelectedScript(null)
    saveSelectedCountry(null)
    savePollenForecast(null)

    SunscreenProduct.clearSelectedProduct()
    saveSunscreenProtectionProductId(null)

    saveSunscreenReminder(null)
    savePendingIntentRequestCode(0)

    clearDailySeasonalJsonVersions()
    clearSunscreenJsonVersion()
}

fun clearDailySeasonalJsonVersions() {
    // Int.MIN_VALUE is below every other Int, so the stored versions read as the lowest possible.
    saveSeasonalJsonVersion(Int.MIN_VALUE)
    saveDailyJsonVersion(Int.MIN_VALUE)
}

fun clearSunscreenJsonVersion() {
    saveSunscreenJsonVersion(Int.MIN_VALUE)
}

/**
 * Delete all realm data
 */
fun clearAllRealmData() {
    // Throws if no default configuration is set. Realm also refuses to delete while an instance of
    // this configuration is open.
    Realm.deleteRealm(Realm.getDefaultConfiguration()!!)
}

private var lastClickTime = 0L

/**
 * Util function implementing preventing double tapping functionality on items
 * Use a variable to keep track of the last click timestamp and check for
 * the minimum interval between user interactions
 */
fun isClickNotWithInThreshold(): Boolean {
    // Rejected taps do not update lastClickTime, so the 1000 ms window runs from the last accepted
    // tap. The timestamp is shared by every caller in the process.
    if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
        return false
    }
    lastClickTime = SystemClock.elapsedRealtime()
    return true
}

/**
 * Check if internet is available or not
 */
fun isOnline(context: Context): Boolean {
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    // This reports a connected network, not a verified internet route.
    return activeNetworkInfo != null && activeNetworkInfo.isConnected
}

private val timeOfDay = listOf("Morning", "Afternoon", "Evening", "Night", "Late Night")

/**
 * Return the time of day keys
 */
fun getTimeOfDay(): List<String> = timeOfDay

/**
 * Return time of day according to current locale eg. translate Spanish version
 */
fun timeOfDayMapper(key: String): String {
    // Matching is exact and case-sensitive. An unknown key is returned unchanged.
    var value = key
    if (key == timeOfDay[0]) {
        value = UVPApp.appContext.languageContext.getString(R.string.morning)
    }
    if (key == timeOfDay[1]) {
        value = UVPApp.appContext.languageContext.getString(R.string.afternoon)
    }
    if (key == timeOfDay[2]) {
        value = UVPApp.appContext.languageContext.getString(R.string.evening)
    }
    if (key == timeOfDay[3]) {
        value = UVPApp.appContext.languageContext.getString(R.string.night)
    }
    if (key == timeOfDay[4]) {
        value = UVPApp.appContext.languageContext.getString(R.string.late_night)
    }
    return value
}

/**
 * Method used for logging the event to the Firebase Analytics
 */
fun logToFirebase(event: String, bundle: Bundle) {
    FirebaseAnalytics.getInstance(UVPApp.appContext).logEvent(event, bundle)
}

/**
 * Whether this is a debug build
 */
fun isDebugBuild(): Boolean = false

/**
 * Get the current or previously selected temperature unit from preferences
 * and give the temp value according to that selected unit
 */
fun getTempInSelectedUnit(tempInFahrenheit: Double): Double {
    return if (isTempUnitFahrenheit()) tempInFahrenheit else convertToCelsius(tempInFahrenheit)
}

/**
 * Convert fahrenheit into celsius
 */
fun convertToCelsius(tempInFahrenheit: Double): Double = (tempInFahrenheit - 32) * (5 / 9.0)

/**
 * Get temperature unit
 */
fun getTempSelectedUnit(): String =
    if (isTempUnitFahrenheit()) UVPApp.appContext.getString(R.string.temp_fahrenheit_unit)
    else UVPApp.appContext.getString(R.string.temp_celsius_unit)

/**
 * Check whether build version is at least the given version code
 */
fun isAtLeastVersion(version: Int): Boolean {
    return Build.VERSION.SDK_INT >= version
}

/**
 * Check if NFC is enabled or not. Returns true if enabled, false if disabled
 * otherwise returns null (for devices that doesn't have NFC)
 */
fun isNFCEnabled(): Boolean? {
    val systemService = UVPApp.appContext.getSystemService(Context.NFC_SERVICE)
    // Null when the service or the adapter is absent.
    return (systemService as? NfcManager)?.defaultAdapter?.isEnabled
}

/**
 * Provide random string of given length
 */
fun generateSaltString(length: Int): String {
    val saltChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".toLowerCase()
    val salt = StringBuilder()
    val rnd = SecureRandom()
    while (salt.length < length) {
        // nextFloat() is in [0, 1), so the index stays within 0..35. The pool is 26 lowercase
        // letters and 10 digits. A length of zero or less returns "".
        val index = (rnd.nextFloat() * saltChars.length).toInt()
        salt.append(saltChars[index])
    }
    return salt.toString()
}

/**
 * Get json file prefix
 */
fun getDailySeasonalFilePrefix(): String? {
    val selectedCode = getLanguageAndScript()
    // Throws if no country is saved. Returns null when the country or the language-and-script code
    // is blank. Example: language "zh", script "hant", country "TW" gives "zh-hant_tw".
    return getSelectedCountry()!!.toLowerCase(Locale.US)
        .takeIf { it.isNotBlank() && selectedCode.isNotBlank() }
        ?.let { "${selectedCode}_$it" }
}

/**
 * Throws if no script is saved. The "-" and script are added only when both are non-blank.
 * Example: "en" with an empty script gives "en".
 */
fun getLanguageAndScript(): String = "${getSelectedLanguage()}${
    getSelectedScript()!!.toLowerCase(Locale.US).takeIf { it.isNotBlank() && getSelectedLanguage().isNotBlank() }?.prependIndent("-") ?: ""
}"
