/*
 * Application subclass that sets up process-wide state at startup. It exposes itself through
 * appContext, makes the user's selected locale its base context, starts Crashlytics and configures
 * Realm. Realm setup copies any plain default.realm into an encrypted default_enc.realm and makes
 * that encrypted file the default configuration. It also builds a separate configuration for the
 * bundled const.realm asset. If isSunsetSunriseReminderScheduled is true, it then sets the sunrise
 * and sunset alarms from cached location conditions.
 */
package us.ixdelin.uvsense

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import io.realm.Realm
import io.realm.RealmConfiguration
import java.io.File
import java.util.Date
import us.ixdelin.uvsense.extensions.startOfDay
import us.ixdelin.uvsense.extensions.startOfNextDay
import us.ixdelin.uvsense.models.Conditions
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.realmModule.ConstModule
import us.ixdelin.uvsense.receivers.SunriseAlarmReceiver
import us.ixdelin.uvsense.receivers.SunsetAlarmReceiver
import us.ixdelin.uvsense.utils.DEFAULT_SUNRISE_TIME
import us.ixdelin.uvsense.utils.DEFAULT_SUNSET_TIME
import us.ixdelin.uvsense.utils.EncryptDecryptHelper
import us.ixdelin.uvsense.utils.LocaleManager
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.isSunsetSunriseReminderScheduled
import us.ixdelin.uvsense.utils.setAlarm

@SuppressLint("Registered")
class UVPApp : Application() {
    /**
     * Context used for localized resources. It starts as the application itself in onCreate and is
     * replaced only through updateLanguageContext.
     */
    lateinit var languageContext: Context
        private set

    /**
     * Passes the current languageContext, not the base context, to LocaleManager.updateResources
     * and keeps whatever that returns; script defaults to empty.
     */
    fun updateLanguageContext(countryCode: String, languageCode: String, script: String = "") {
        languageContext = LocaleManager.updateResources(this.languageContext, countryCode, languageCode, script)
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, so later startup steps can reach the application through the companion.
        appContext = this
        languageContext = this

        setupCrashlytics()
        // Realm is configured before the reminder and login checks below, so any default Realm
        // they open gets the encrypted configuration.
        setupRealm()

        if (isSunsetSunriseReminderScheduled()) {
            scheduleSunsetSunriseReminder()
        }

        if (User.isLoggedIn()) {
            LocationData.refreshLocationCache()
        }
    }

    override fun attachBaseContext(base: Context) {
        // Whatever context LocaleManager returns, rather than the raw base, becomes the
        // application's base context.
        super.attachBaseContext(LocaleManager.getUpdatedContextBasedOnSelectedLocale(base))

        Log.d("UVPApp", "attachBaseContext")
    }

    private fun setupCrashlytics() {
        Fabric.with(this, Crashlytics())
    }

    private fun setupRealm() {
        Realm.init(baseContext)

        val encryptionKey = EncryptDecryptHelper.loadKey()
        // First pass: isFirstCreation leaves the name unset, so Realm's default file name is used
        // and the name argument is ignored; no encryption key is applied.
        buildRealmConfig("default.realm", encryptionKey, false, true)

        // Encrypt
        val realmFile = File(filesDir.toString() + "/default.realm")
        val realmEncFile = File(filesDir.toString() + "/default_enc.realm")
        // Copies only once: when the plain file exists and no encrypted copy has been written yet.
        if (realmFile.exists() && !realmEncFile.exists()) {
            val realm = Realm.getDefaultInstance()
            realm.writeEncryptedCopyTo(realmEncFile, encryptionKey)
            realm.close()
        }

        // Runs on every launch and removes the unencrypted default files. The instance opened
        // above must already be closed, because Realm will not delete a file with open instances.
        // The configuration is then cleared so the encrypted one can replace it.
        Realm.deleteRealm(Realm.getDefaultConfiguration())
        Realm.removeDefaultConfiguration()

        // Second pass: named default_enc.realm and opened with the same key used for the copy.
        buildRealmConfig("default_enc.realm", encryptionKey, true)

        // Kept apart from the default configuration: const.realm is copied from the bundled asset
        // when it is first opened and holds only ConstModule classes.
        val builder = RealmConfiguration.Builder()
        builder.assetFile("const.realm")
                .name("const.realm")
                .modules(ConstModule())
        realmConstDataConfig = builder.build()

    }

    /**
     * Both passes share schema version 7 and RealmDBMigration, so a schema change must raise the
     * version here once for both.
     */
    private fun buildRealmConfig(name: String, encryptionKey: ByteArray, isEncrypted: Boolean, isFirstCreation: Boolean = false) {
        val builder = RealmConfiguration.Builder()
        if (!isFirstCreation) builder.name(name)
        if (isEncrypted) builder
            .encryptionKey(encryptionKey)
        builder.schemaVersion(7)
                .migration(RealmDBMigration())
        Realm.setDefaultConfiguration(builder.build())
    }

    private fun scheduleSunsetSunriseReminder() {
        val locationData = LocationData.cache()
        // Read once, so both differences below are measured from the same moment.
        val timeMillis = Date().time

        // Without cached conditions, fall back to 10:00 for sunrise and 20:00 for sunset (3600000 ms per hour)
        val sunrise = locationData.conditions?.let { it.sunriseTime * 1000 }
                ?: (Date().startOfDay.time + DEFAULT_SUNRISE_TIME * 3600000L)
        // Conditions times are multiplied by 1000, which converts epoch seconds into the
        // millisecond alarm times.
        val sunset = locationData.conditions?.let { it.sunsetTime * 1000 }
                ?: (Date().startOfDay.time + DEFAULT_SUNSET_TIME * 3600000L)
        val nextDaySunrise = locationData.conditions?.let { it.nextDaySunriseTime * 1000 }
                ?: (DEFAULT_SUNRISE_TIME * 3600000L + Date().startOfNextDay.time)
        val nextSunsetTime = locationData.conditions?.let { it.nextDaySunsetTime * 1000 }
                ?: (Date().startOfNextDay.time + DEFAULT_SUNSET_TIME * 3600000L)

        val sunriseTimeDiff = sunrise - timeMillis
        val sunsetTimeDiff = sunset - timeMillis

        Log.e("sunsetSunrise", "currentTime: $timeMillis")
        Log.e("sunsetSunrise", "sunrise: $sunrise, sunset: $sunset, nextDaySunrise: $nextDaySunrise, nextSunsetTime: $nextSunsetTime")


        // True while now is earlier than sunrise plus the offset. Example, for an offset of 15
        // minutes: sunrise 06:00 and now 06:10 give a difference of -600000, which is greater than
        // -900000. Both alarms are set, with the sunrise alarm at 06:15.
        if (sunriseTimeDiff > -1 * Conditions.sunriseAlarmOffsetInMillis) {
            setAlarm(sunrise + Conditions.sunriseAlarmOffsetInMillis, SunriseAlarmReceiver::class.java)
            setAlarm(sunset, SunsetAlarmReceiver::class.java)
        } else if (sunsetTimeDiff > 0){
            setAlarm(sunset, SunsetAlarmReceiver::class.java)
        } else {
            // Both of today's events have passed, so tomorrow's pair is scheduled instead.
            setAlarm(nextDaySunrise + Conditions.sunriseAlarmOffsetInMillis, SunriseAlarmReceiver::class.java)
            setAlarm(nextSunsetTime, SunsetAlarmReceiver::class.java)
        }
    }

    companion object {

        /**
         * Mutable flag shared across the process; nothing in this class reads or sets it.
         */
        var appLaunched = false

        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var appContext: UVPApp
            private set

        /**
         * Assigned at the end of setupRealm; reading it before then throws.
         */
        lateinit var realmConstDataConfig: RealmConfiguration
            private set

    }
}
