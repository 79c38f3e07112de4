/*
 * Keeps the app's settings, job flags, tokens and cached objects in one private SharedPreferences
 * file, through top-level save/get pairs that each own a single key. Every accessor goes through
 * the private typed helpers at the bottom, which open the file from UVPApp.appContext on each call
 * and write with apply(), so a write is visible to later reads in the process at once while the
 * disk write happens in the background. Objects are stored as Gson JSON made by serialize and read
 * back by deserialize, which adds a Date adapter. An empty string stands for "nothing stored", and
 * missing keys read as false, "", Int.MIN_VALUE or Long.MIN_VALUE.
 */
package us.ixdelin.uvsense.utils

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.util.Date
import java.util.UUID

import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.apis.demandwareApi.Customer
import us.ixdelin.uvsense.apis.pollenApi.PollenForecastData
import us.ixdelin.uvsense.extensions.startOfDay
import us.ixdelin.uvsense.models.NotificationToShow
import us.ixdelin.uvsense.models.SunscreenReminder

/**
 * Public name of the preferences file, so other code can open the same store; renaming it starts
 * every user from an empty file.
 */
const val DEFAULT_PREFERENCES = "UVsense"

/**
 * Key strings are what is persisted on the device; changing a string's value makes any value
 * already saved under the old key unreachable.
 */
private const val NFC_READER_POSITION = "nfc_reader_position"

//user navigation
private const val HAS_USER_MOVED_TO_HOME_SCREEN = "has_user_moved_to_home_screen"

//workers
private const val MBAAS_TOKEN = "mbaas_token"
private const val MBAAS_TOKEN_EXPIRY_TIME = "mbaas_token_expiry_time"
private const val MBAAS_CUSTOMER_ID = "mbaas_customer_id"
private const val MBAAS_CUSTOMER_ATTR_ID = "mbaas_customer_attr_id"
private const val IS_BACKGROUND_DATA_FETCHING_JOB_SCHEDULED =
        "is_background_data_fetching_job_scheduled"
private const val IS_BACKGROUND_DATA_SYNC_JOB_SCHEDULED =
        "is_background_data_sync_job_scheduled"
/**
 * The stored key reads "fetching" while the constant says "saving"; the string is what existing
 * installs hold, so it has to stay as it is.
 */
private const val IS_YESTERDAY_DATA_SAVING_JOB_SCHEDULED =
        "is_yesterday_data_fetching_job_scheduled"
private const val IS_MIDNIGHT_JOB_SCHEDULED = "is_midnight_job_scheduled"
private const val IS_SUNSET_SUNRISE_REMINDER_SCHEDULED = "is_sunset_sunrise_reminder_scheduled"
private const val ENV_T1_NOTIFICATION_TO_SHOW = "env_t1_notification_to_show"
private const val ENV_T2_NOTIFICATION_TO_SHOW = "env_t2_notification_to_show"
private const val ENV_T3_NOTIFICATION_TO_SHOW = "env_t3_notification_to_show"
private const val SUNSCREEN_NOTIFICATION_TO_SHOW = "sunscreen_notification_to_show"
private const val RECURRING_SCAN_NOTIFICATION_TO_SHOW = "recurring_notification_to_show"
private const val NOTIFICATION_TRIGGER_DAY_HISTORY = "notification_trigger_day_history"
private const val LOCATION_PERMISSION_DIALOG_LAST_TIME = "last_location_time_dialog"
private const val IS_SHOWING_PRE_PERMISSION_DIALOG = "is_showing_pre_permission_dialog"
private const val LOGGED_IN_USER_EMAIL = "user_email"
private const val DEMANDWARE_TOKEN = "demandware_token"
private const val DEMANDWARE_GUEST_TOKEN = "demandware_guest_token"
private const val DEMANDWARE_LOGGEDIN_CUSTOMER = "demandware_loggedin_customer"
private const val SENSOR_SCAN_REMINDER_UUID = "sensor_scan_reminder_uuid"
private const val SUNSCREEN_REMINDER = "sunscreen_reminder"
private const val SUNSCREEN_REMINDER_INTERVAL = "sunscreen_reminder_interval"
private const val PENDING_NOTIFICATION_DIALOG = "pending_notification_dialog"
private const val PENDING_NOTIFICATION_MESSAGE = "pending_notification_message"
private const val PENDING_INTENT_REQUEST_CODE = "intent_request_code"
private const val SEASONAL_JSON_VERSION = "seasonal_json_version"
private const val DAILY_JSON_VERSION = "daily_json_version"
private const val SUNSCREEN_JSON_VERSION = "sunscreen_json_version"
private const val SUNSCREEN_PROTECTION_PRODUCT_ID = "selected_sunscreen_protection_product"
private const val POLLEN_FORECAST = "pollen_forecast"

/**
 * These three keys are public, unlike the rest, so code elsewhere can read or watch them directly
 * in the same file.
 */
const val SELECTED_COUNTRY = "selected_country"
const val SELECTED_LANGUAGE = "selected_language"
const val SELECTED_SCRIPT = "selected_script"

private const val IS_DEMANDWARE_IN_SYNC = "is_demandware_in_sync"
private const val IS_USER_ATTRIBUTE_IN_SYNC = "is_mbaas_user_attribute_in_sync"
private const val IS_USER_ACTIVITY_LOADED = "is_user_activity_loaded"

private const val USER_AUTH = "user_auth"

private const val IS_TEMP_UNIT_F = "is_temp_unit_f"

fun saveUserEmail(email: String) {
    saveString(LOGGED_IN_USER_EMAIL, email)
}

/**
 * Returns "" rather than null when no email has been saved or it was deleted.
 */
fun getUserEmail(): String {
    return getString(LOGGED_IN_USER_EMAIL)
}

/**
 * Putting a null string removes the key in SharedPreferences, so a later getUserEmail falls back
 * to the "" default.
 */
fun deleteUserEmail() {
    saveString(LOGGED_IN_USER_EMAIL, null)
}

fun saveNFCReaderPosition(position: Int) {
    saveInt(NFC_READER_POSITION, position)
}

/**
 * Reads Int.MIN_VALUE until a position has been saved, so callers can tell "never set" from
 * position 0.
 */
fun getNFCReaderPosition(): Int {
    return getInt(NFC_READER_POSITION)
}

/**
 * The default argument lets callers mark the flag with a bare call; passing false clears it.
 */
fun saveUserMovedToHomeScreen(hasMoved: Boolean = true) {
    saveBoolean(HAS_USER_MOVED_TO_HOME_SCREEN, hasMoved)
}

fun hasUserMovedToHomeScreen(): Boolean {
    return getBoolean(HAS_USER_MOVED_TO_HOME_SCREEN)
}

/**
 * All the scheduled flags read false until saved, so a fresh install reports no job as scheduled.
 */
fun saveBackgroundDataFetchingJobScheduled(isScheduled: Boolean = true) {
    saveBoolean(IS_BACKGROUND_DATA_FETCHING_JOB_SCHEDULED, isScheduled)
}

fun isBackgroundDataFetchingJobScheduled(): Boolean {
    return getBoolean(IS_BACKGROUND_DATA_FETCHING_JOB_SCHEDULED)
}

fun saveBackgroundDataSyncJobScheduled(isScheduled: Boolean = true) {
    saveBoolean(IS_BACKGROUND_DATA_SYNC_JOB_SCHEDULED, isScheduled)
}

fun isBackgroundDataSyncJobScheduled(): Boolean {
    return getBoolean(IS_BACKGROUND_DATA_SYNC_JOB_SCHEDULED)
}

fun saveYesterdayDataSavingJobScheduled(isScheduled: Boolean = true) {
    saveBoolean(IS_YESTERDAY_DATA_SAVING_JOB_SCHEDULED, isScheduled)
}

fun isYesterdayDataSavingJobScheduled(): Boolean {
    return getBoolean(IS_YESTERDAY_DATA_SAVING_JOB_SCHEDULED)
}

fun saveMidnightJobScheduled(isScheduled: Boolean = true) {
    saveBoolean(IS_MIDNIGHT_JOB_SCHEDULED, isScheduled)
}

fun isMidnightJobScheduled(): Boolean {
    return getBoolean(IS_MIDNIGHT_JOB_SCHEDULED)
}

/**
 * A null notification is written as "" instead of removing the key; the matching getter maps ""
 * back to null, so both forms mean "none pending".
 */
fun saveEnvT1Notification(notificationToShow: NotificationToShow?) = saveString(
        ENV_T1_NOTIFICATION_TO_SHOW,
        notificationToShow?.let { serialize(notificationToShow) } ?: "")

fun getEnvT1Notification(): NotificationToShow? {
    val string = getString(ENV_T1_NOTIFICATION_TO_SHOW)
    return when (string.isEmpty()) {
        // deserialize returns Any, so the cast restores the type; the empty case is filtered out
        // above, since an empty input to Gson yields no object to cast.
        false -> deserialize(string, NotificationToShow::class.java) as NotificationToShow
        true -> null
    }
}

fun saveEnvT2Notification(notificationToShow: NotificationToShow?) = saveString(
        ENV_T2_NOTIFICATION_TO_SHOW,
        notificationToShow?.let { serialize(notificationToShow) } ?: "")

fun getEnvT2Notification(): NotificationToShow? {
    val string = getString(ENV_T2_NOTIFICATION_TO_SHOW)
    return when (string.isEmpty()) {
        false -> deserialize(string, NotificationToShow::class.java) as NotificationToShow
        true -> null
    }
}

fun saveEnvT3Notification(notificationToShow: NotificationToShow?) = saveString(
        ENV_T3_NOTIFICATION_TO_SHOW,
        notificationToShow?.let { serialize(notificationToShow) } ?: "")

fun getEnvT3Notification(): NotificationToShow? {
    val string = getString(ENV_T3_NOTIFICATION_TO_SHOW)
    return when (string.isEmpty()) {
        false -> deserialize(string, NotificationToShow::class.java) as NotificationToShow
        true -> null
    }
}

fun saveSunscreenNotification(notificationToShow: NotificationToShow?) = saveString(
        SUNSCREEN_NOTIFICATION_TO_SHOW,
        notificationToShow?.let { serialize(notificationToShow) } ?: "")

fun getSunscreenNotification(): NotificationToShow? {
    val string = getString(SUNSCREEN_NOTIFICATION_TO_SHOW)
    return when (string.isEmpty()) {
        false -> deserialize(string, NotificationToShow::class.java) as NotificationToShow
        true -> null
    }
}

fun saveRecurringScanNotification(notificationToShow: NotificationToShow?) = saveString(
        RECURRING_SCAN_NOTIFICATION_TO_SHOW,
        notificationToShow?.let { serialize(notificationToShow) } ?: "")

fun getRecurringScanNotification(): NotificationToShow? {
    val string = getString(RECURRING_SCAN_NOTIFICATION_TO_SHOW)
    return when (string.isEmpty()) {
        false -> deserialize(string, NotificationToShow::class.java) as NotificationToShow
        true -> null
    }
}

/**
 * Same "" convention as the notifications: saving null clears the customer and getLoggedInUser
 * then returns null.
 */
fun saveLoggedInUser(loggedInCustomer: Customer?) = saveString(
        DEMANDWARE_LOGGEDIN_CUSTOMER,
        if (loggedInCustomer == null) {
            ""
        } else {
            serialize(loggedInCustomer)
        })

fun getLoggedInUser(): Customer? {
    val string = getString(DEMANDWARE_LOGGEDIN_CUSTOMER)
    return when (string.isEmpty()) {
        false -> deserialize(string, Customer::class.java) as Customer
        true -> null
    }
}

/**
 * Null removes the key, and the getter then returns "" rather than null.
 */
fun saveDemandWareGuestToken(demandwareGuestToken: String?) {
    saveString(DEMANDWARE_GUEST_TOKEN, demandwareGuestToken)
}

fun getDemandwareGuestToken(): String {
    return getString(DEMANDWARE_GUEST_TOKEN)
}

fun saveDemandWareToken(demandwareToken: String?) {
    saveString(DEMANDWARE_TOKEN, demandwareToken)
}

fun getDemandwareToken(): String {
    return getString(DEMANDWARE_TOKEN)
}

/**
 * Gson writes the UUID as a quoted JSON string, not its bare toString form, so the value must be
 * read back through deserialize.
 */
fun saveSensorScanReminderWorkerUUID(uuid: UUID) = saveString(
        SENSOR_SCAN_REMINDER_UUID,
        serialize(uuid)
)

fun getSensorScanReminderWorkerUUID(): UUID? {
    val string = getString(SENSOR_SCAN_REMINDER_UUID)
    return when (string.isNotEmpty()) {
        true -> deserialize(string, UUID::class.java) as UUID
        else -> null
    }
}

fun saveSunsetSunriseReminderScheduled(isScheduled: Boolean = true) {
    saveBoolean(IS_SUNSET_SUNRISE_REMINDER_SCHEDULED, isScheduled)
}

fun isSunsetSunriseReminderScheduled(): Boolean {
    return getBoolean(IS_SUNSET_SUNRISE_REMINDER_SCHEDULED)
}

/**
 * The date is stored as Gson JSON text; reading it back relies on the DateDeserializer that
 * deserialize registers.
 */
fun saveLastTimeLocationDialog(date: Date?) = saveString(
        LOCATION_PERMISSION_DIALOG_LAST_TIME,
        date?.let { serialize(date) } ?: "")

fun getLastTimeLocationDialog(): Date? {
    val string = getString(LOCATION_PERMISSION_DIALOG_LAST_TIME)
    return when (string.isNotEmpty()) {
        true -> deserialize(string, Date::class.java) as Date
        else -> null
    }
}

/**
 * The map is wrapped in a Pair whose first value is the save time in milliseconds, so the reader
 * can throw away history from earlier days; null is stored as "".
 */
fun saveNotiticationTriggerDayHistory(notificationDayHistory: Map<String, List<String>>?) = saveString(
        NOTIFICATION_TRIGGER_DAY_HISTORY,
        notificationDayHistory?.let { serialize(Pair(System.currentTimeMillis(), notificationDayHistory)) } ?: "")

fun getNotificationTriggerDayHistory(): Map<String, List<String>> {
    val string = getString(NOTIFICATION_TRIGGER_DAY_HISTORY)
    // A TypeToken keeps the generic arguments; with a bare Pair class Gson would not know to read
    // first as Long and the map's values as lists of strings.
    val type = object : TypeToken<Pair<Long, Map<String, List<String>>>>() {}.type
    val pair: Pair<Long, Map<String, List<String>>>? = when (string.isNotEmpty()) {
        true -> deserialize(string, type) as Pair<Long, Map<String, List<String>>>
        else -> null
    }
    // The stored history only counts if it was saved today
    if (pair != null && pair.first > Date().startOfDay.time)
        return pair.second
    return emptyMap()
}

/**
 * Defaults to false when nothing has been saved.
 */
fun saveIsShowingPrePermissionDialog(isShowing: Boolean) = saveBoolean(IS_SHOWING_PRE_PERMISSION_DIALOG, isShowing)

fun getIsShowingPrePermissionDialog() = getBoolean(IS_SHOWING_PRE_PERMISSION_DIALOG)

fun saveUserAuth(auth: String?) {
    saveString(USER_AUTH, auth)
}

/**
 * Returns "" when no auth string is stored or it was cleared with null.
 */
fun getuserAuth(): String {
    return getString(USER_AUTH)
}

fun saveDemandwareInSync(isInSync: Boolean) = saveBoolean(IS_DEMANDWARE_IN_SYNC, isInSync)

fun isDemandwareInSync() = getBoolean(IS_DEMANDWARE_IN_SYNC)

fun saveMBaasToken(mbaasToken: String?) {
    saveString(MBAAS_TOKEN, mbaasToken)
}

fun getMBaasToken(): String {
    return getString(MBAAS_TOKEN)
}

/**
 * Stored as a raw Long; the reader gives Long.MIN_VALUE when unset, which is below any real
 * timestamp.
 */
fun saveMBaasTokenExpiryTime(tokenExpiryTime: Long) {
    saveLong(MBAAS_TOKEN_EXPIRY_TIME, tokenExpiryTime)
}

fun getMBaasTokenExpiryTime(): Long {
    return getLong(MBAAS_TOKEN_EXPIRY_TIME)
}

fun saveMBaasCustomerId(mbaasCustomerId: String?) {
    saveString(MBAAS_CUSTOMER_ID, mbaasCustomerId)
}

fun getMBaasCustomerId(): String {
    return getString(MBAAS_CUSTOMER_ID)
}

fun saveMBaasCustomerAttrId(customerAttrId: String?) {
    saveString(MBAAS_CUSTOMER_ATTR_ID, customerAttrId)
}

fun getMBaasCustomerAttrId(): String {
    return getString(MBAAS_CUSTOMER_ATTR_ID)
}

fun saveUserAttributesInSync(isInSync: Boolean) = saveBoolean(IS_USER_ATTRIBUTE_IN_SYNC, isInSync)

fun isUserAttributesInSync() = getBoolean(IS_USER_ATTRIBUTE_IN_SYNC)

fun saveUserActivityLoaded(isActivitiesListLoaded: Boolean) = saveBoolean(IS_USER_ACTIVITY_LOADED, isActivitiesListLoaded)

fun isUserActivityLoaded() = getBoolean(IS_USER_ACTIVITY_LOADED)

/**
 * Reads back Long.MIN_VALUE until an interval has been saved.
 */
fun saveSunScreenReminderInterval(intervalInMillis: Long) = saveLong(SUNSCREEN_REMINDER_INTERVAL, intervalInMillis)

fun getSunScreenReminderInterval() = getLong(SUNSCREEN_REMINDER_INTERVAL)

fun saveIsTempUnitFahrenheit(isFahrenheit: Boolean = true) = saveBoolean(IS_TEMP_UNIT_F, isFahrenheit)

/**
 * Reads the file directly because getBoolean fixes its default at false, while this setting must
 * default to true, so Fahrenheit is assumed until the user saves otherwise.
 */
fun isTempUnitFahrenheit() = getSharedPreferences().getBoolean(IS_TEMP_UNIT_F, true)

fun saveSelectedCountry(countryCode: String?) = saveString(SELECTED_COUNTRY, countryCode)

/**
 * When nothing is saved, or null was saved and so removed the key, the system country from
 * LocaleManager is returned instead of "".
 */
fun getSelectedCountry() = getString(SELECTED_COUNTRY, LocaleManager.system_country_code)

fun saveSelectedLanguage(languageCode: String?) = saveString(SELECTED_LANGUAGE, languageCode)

fun getSelectedLanguage() = getString(SELECTED_LANGUAGE, LocaleManager.system_language_code)

/**
 * Unlike the other object savers, null is passed through and removes the key; getPollenForecast
 * then reads the "" default and returns null, the same outcome.
 */
fun savePollenForecast(pollenForecastData: PollenForecastData?) = saveString(POLLEN_FORECAST,
        pollenForecastData?.let { serialize(pollenForecastData) })

fun getPollenForecast(): PollenForecastData? {
    val string = getString(POLLEN_FORECAST)
    return when (string.isNotEmpty()) {
        true -> deserialize(string, PollenForecastData::class.java) as PollenForecastData
        else -> null
    }
}

fun saveSelectedScript(selectedVariant: String?) = saveString(SELECTED_SCRIPT, selectedVariant)

fun getSelectedScript() = getString(SELECTED_SCRIPT, LocaleManager.system_language_script)

fun saveSunscreenReminder(sunscreenReminder: SunscreenReminder?) = saveString(SUNSCREEN_REMINDER,
        sunscreenReminder?.let { serialize(sunscreenReminder) })

/**
 * Same empty-means-none rule as the other object readers; a non-empty value is parsed into
 * SunscreenReminder.
 */
fun getSunscreenReminder(): SunscreenReminder? {
    val string = getString(SUNSCREEN_REMINDER)
    return when (string.isNotEmpty()) {
        true -> deserialize(string, SunscreenReminder::class.java) as SunscreenReminder
        else -> null
    }
}

fun saveSunscreenProtectionProductId(id: String?) = saveString(SUNSCREEN_PROTECTION_PRODUCT_ID, id)

/**
 * isBlank treats a whitespace-only string the same as an empty or missing one and returns null.
 */
fun getSunscreenProtectionProductId(): String? {
    val productId = getString(SUNSCREEN_PROTECTION_PRODUCT_ID)
    return when (productId.isBlank()) {
        true -> null
        else -> productId
    }
}

fun savePendingNotificationDialog(notificationDialog: String?) = saveString(PENDING_NOTIFICATION_DIALOG, notificationDialog)

/**
 * Declared nullable, but the "" default of getString means it returns "" rather than null when
 * nothing is stored.
 */
fun getPendingNotificationDialog(): String? = getString(PENDING_NOTIFICATION_DIALOG)

fun savePendingNotificationDialogMessage(message: String) = saveString(PENDING_NOTIFICATION_MESSAGE, message)

fun getPendingNotificationDialogMessage(): String = getString(PENDING_NOTIFICATION_MESSAGE, "")

/**
 * JSON version numbers read Int.MIN_VALUE until first saved, so any real version compares greater
 * than an unset one.
 */
fun saveSeasonalJsonVersion(version: Int) = saveInt(SEASONAL_JSON_VERSION, version)

fun getSeasonalJsonVersion() = getInt(SEASONAL_JSON_VERSION)

fun saveDailyJsonVersion(version: Int) = saveInt(DAILY_JSON_VERSION, version)

fun getDailyJsonVersion() = getInt(DAILY_JSON_VERSION)

fun saveSunscreenJsonVersion(version: Int) = saveInt(SUNSCREEN_JSON_VERSION, version)

fun getSunscreenJsonVersion() = getInt(SUNSCREEN_JSON_VERSION)

/**
 * Reads Int.MIN_VALUE when no request code has been saved.
 */
fun savePendingIntentRequestCode(requestCode: Int) = saveInt(PENDING_INTENT_REQUEST_CODE, requestCode)

fun getPendingIntentRequestCode() = getInt(PENDING_INTENT_REQUEST_CODE)

/**
 * Opened by name on every call; this only works once UVPApp.appContext has been set, so no
 * accessor can run before the application is initialised.
 */
private fun getSharedPreferences(): SharedPreferences {
    return UVPApp.appContext.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE)
}

/**
 * apply() updates memory at once and writes to disk later; putting null removes the key instead of
 * storing a null.
 */
private fun saveString(prefKey: String, value: String?) {
    val editor = getSharedPreferences().edit()
    editor.putString(prefKey, value)
    editor.apply()
}

/**
 * The default is returned only when the key is absent, which includes values cleared by saving
 * null.
 */
private fun getString(prefKey: String, defaultValue: String = ""): String {
    return getSharedPreferences().getString(prefKey, defaultValue)
}

private fun saveInt(prefKey: String, value: Int) {
    val editor = getSharedPreferences().edit()
    editor.putInt(prefKey, value)
    editor.apply()
}

/**
 * Int.MIN_VALUE is the "never saved" marker for every Int key in this file.
 */
private fun getInt(prefKey: String): Int {
    return getSharedPreferences().getInt(prefKey, Int.MIN_VALUE)
}

private fun saveFloat(prefKey: String, value: Float) {
    val editor = getSharedPreferences().edit()
    editor.putFloat(prefKey, value)
    editor.apply()
}

/**
 * Float keys read -1f when absent.
 */
private fun getFloat(prefKey: String): Float {
    return getSharedPreferences().getFloat(prefKey, -1f)
}

private fun getLong(prefKey: String): Long {
    return getSharedPreferences().getLong(prefKey, Long.MIN_VALUE)
}

/**
 * Same edit-and-apply pattern as the other savers.
 */
private fun saveBoolean(prefKey: String, value: Boolean) {
    val editor = getSharedPreferences().edit()
    editor.putBoolean(prefKey, value)
    editor.apply()
}

private fun saveLong(prefKey: String, value: Long) {
    val editor = getSharedPreferences().edit()
    editor.putLong(prefKey, value)
    editor.apply()
}

/**
 * Every Boolean key read through here defaults to false when absent.
 */
private fun getBoolean(prefKey: String): Boolean {
    return getSharedPreferences().getBoolean(prefKey, false)
}

/**
 * Builds a fresh Gson each call; complex map key serialization writes maps with non-primitive keys
 * as arrays of key/value pairs, and pretty printing only adds whitespace to the stored text.
 */
fun serialize(obj: Any): String {
    return GsonBuilder()
            .enableComplexMapKeySerialization()
            .setPrettyPrinting()
            .create()
            .toJson(obj)
}

/**
 * Configures Gson the same way as serialize so it reads what serialize wrote, and adds
 * DateDeserializer for Date values. type1 may be a plain class or a TypeToken type, and callers
 * cast the Any result. Malformed JSON makes Gson throw JsonSyntaxException, which this method does
 * not catch.
 */
fun deserialize(json: String?, type1: Type): Any {

    val gson: Gson = GsonBuilder().run {
        registerTypeAdapter(Date::class.java, DateDeserializer())
        enableComplexMapKeySerialization()
        setPrettyPrinting()
        create()
    }

    return gson.fromJson(json, type1)
}
