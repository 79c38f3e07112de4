/*
 * Exercises the notification rules, scheduled alarms, cloud sync and CRM export. home() seeds an
 * onboarded user with a chosen skin concern and launches the app to HomeActivity. Tests set
 * LocationData's cached pollutants and conditions, then call checkAndTriggerNotification or send
 * broadcasts to the receivers. In the foreground a rule shows a full-screen dialog; after
 * toBackground() stops the activity, it posts a system notification instead. Results are read
 * through Robolectric shadows of NotificationManager and AlarmManager, each after
 * AppHarness.settle() has run the queued work.
 */
package us.ixdelin.uvsense.alerts

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.vicpin.krealmextensions.queryAll
import devicestubs.ShadowNdef
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import us.ixdelin.uvsense.AppHarness
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.apis.SyncUser
import us.ixdelin.uvsense.controllers.onboarding.SkinConcernsFragment
import us.ixdelin.uvsense.controllers.profile.EditProfileActivity
import us.ixdelin.uvsense.extensions.startOfDay
import us.ixdelin.uvsense.extensions.startOfNextDay
import us.ixdelin.uvsense.models.Conditions
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.NotificationTrigger
import us.ixdelin.uvsense.models.NotificationType
import us.ixdelin.uvsense.models.Pollutants
import us.ixdelin.uvsense.models.SkinConcern
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.receivers.MidnightAlarmReceiver
import us.ixdelin.uvsense.receivers.SunriseAlarmReceiver
import us.ixdelin.uvsense.receivers.SunsetAlarmReceiver
import us.ixdelin.uvsense.utils.checkAndTriggerNotification
import us.ixdelin.uvsense.utils.showNotification
import us.ixdelin.uvsense.utils.isUserAttributesInSync
import us.ixdelin.uvsense.utils.saveDemandWareGuestToken
import us.ixdelin.uvsense.utils.saveDemandWareToken
import us.ixdelin.uvsense.utils.saveMBaasToken
import us.ixdelin.uvsense.utils.saveMBaasTokenExpiryTime
import us.ixdelin.uvsense.utils.saveUserEmail
import us.ixdelin.uvsense.utils.saveUserMovedToHomeScreen
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [ShadowNdef::class], instrumentedPackages = ["us.ixdelin.uvsense", "androidx.work"]) // WorkManager counts delays on the device clock
class AlertsTest {
    @After fun stop() = AppHarness.stop()

    private val H = 3600000L
    private val app get() = AppHarness.app
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private fun str(id: Int) = app.getString(id)
    /**
     * Matches only the first 40 characters of the string against the screen dump.
     */
    private fun shown(id: Int) = str(id).take(40) in AppHarness.screen()
    /**
     * True if any posted notification's text extra equals the whole string exactly.
     */
    private fun notified(id: Int) = notifications.allNotifications.any { it.extras.getCharSequence("android.text")?.toString() == str(id) }

    /** A user with an oily/acne-prone skin (or [skin]) at home, the pre-permission dialog answered "Cancel" unless [answer] is false. */
    private fun home(email: String = "ann@example.com", answer: Boolean = true, skin: SkinConcern = SkinConcern.SKIN_CONCERN_ONE): User {
        // With answer false the permission dialog stays open, and tests tap it later. The skin
        // tone is always 2, and the skin concern is skin's id.
        AppHarness.start(launch = false)
        val u = User(firstName = "Ann", lastName = "Lee", email = email, password = "", isOnboardingComplete = true,
                skinConcern = skin.id, skinTone = 2)
        User.save(u)
        saveUserEmail(email)
        saveUserMovedToHomeScreen()
        AppHarness.launch()
        if (answer) AppHarness.tap("bt_not_allow_permission")
        return u
    }

    /** The home button: the app's activity stops. */
    private fun toBackground() { AppHarness.stack.last().controller.pause().stop(); AppHarness.settle() }

    /**
     * Returns the trigger times of the scheduled alarms whose PendingIntent targets receiver's
     * class, compared by class name.
     */
    private fun alarms(receiver: Class<*>) = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
            .filter { shadowOf(it.operation).savedIntent.component?.className == receiver.name }.map { it.triggerAtTime }

    @Test fun skinAndEnvironmentAlerts() {
        home(answer = false)
        LocationData.cachedPollutants = Pollutants(aqi = 20) // poor air: the oily skin's pollution rule
        // In the foreground this rule opens a full-screen dialog rather than a system
        // notification.
        checkAndTriggerNotification(AppHarness.top!!, NotificationTrigger.NEW_LOCATION_DATA)
        AppHarness.settle()
        AppHarness.tap("bt_not_allow_permission") // the alert waits behind the permission dialog
        assertTrue(AppHarness.screen(), shown(R.string.oily_acne_pollution_msg))
        AppHarness.tap("tv_well_noted")
        // Well noted closes the dialog, but the message stays in the dashboard's tv_msg.
        assertFalse("dialog: FullScreenNotificationDialog" in AppHarness.screen())
        assertEquals(str(R.string.oily_acne_pollution_msg), (AppHarness.find("tv_msg") as TextView).text.toString()) // kept on the dashboard
    }

    /** In the background: a notification; the toggle silences, a UV index alert comes once per range and day. */
    @Test fun rulesTogglesAndRanges() {
        val u = home(answer = false)
        toBackground()
        // With environmental notifications off, poor air posts nothing; the toggle is then turned
        // back on before the UV checks.
        u.isEnvironmentalNotificationEnabled = false
        User.save(u)
        LocationData.cachedPollutants = Pollutants(aqi = 20)
        fun check() { checkAndTriggerNotification(app, NotificationTrigger.NEW_LOCATION_DATA); AppHarness.settle() }
        check()
        assertEquals(0, notifications.allNotifications.size)
        u.isEnvironmentalNotificationEnabled = true
        User.save(u)
        // UV index 7 gives the uv_index_6 message and 4 gives uv_index_3. After cancelAll, a
        // second 7 posts nothing the same day, while a different range posts again.
        LocationData.cachedCondtions = Conditions(uvIndex = 7.0, temperature = 60.0, humidity = 50.0)
        Thread.sleep(1100) // the UV rule waits 1 s between checks
        check()
        assertTrue(notified(R.string.uv_index_6))
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        Thread.sleep(1100)
        check()
        assertFalse(notified(R.string.uv_index_6)) // same range today
        LocationData.cachedCondtions = Conditions(uvIndex = 4.0, temperature = 60.0, humidity = 50.0)
        Thread.sleep(1100)
        check()
        assertTrue(notified(R.string.uv_index_3))
    }

    /** A combination skin's alert and the reapply reminder are two notifications, each with its own id. */
    @Test fun combinationSkinAlertBesideTheReapplyReminder() {
        // SKIN_CONCERN_SIX with poor air gets the same pollution message. Both notifications are
        // still present after the reminder is shown, so the second did not replace the first.
        home(answer = false, skin = SkinConcern.SKIN_CONCERN_SIX)
        toBackground()
        LocationData.cachedPollutants = Pollutants(aqi = 20)
        checkAndTriggerNotification(app, NotificationTrigger.NEW_LOCATION_DATA)
        AppHarness.settle()
        showNotification(app, NotificationType.REAPPLY_SUNSCREEN_REMINDER)
        assertTrue(notified(R.string.oily_acne_pollution_msg))
        assertTrue(notified(R.string.re_apply_sunscreen_notification_msg))
    }

    @Test fun scanReminders() {
        home(answer = false)
        toBackground()
        val now = Date()
        // day is the start of today in seconds; every Conditions time here is in seconds too.
        val day = now.startOfDay.time / 1000
        // sunset 6 h from now: the 4-hour reminder fits before it; tomorrow's sunrise at 07:00
        LocationData.cachedCondtions = Conditions(sunriseTime = day + 7 * 3600, sunsetTime = now.time / 1000 + 6 * 3600,
                nextDaySunriseTime = day + 31 * 3600, nextDaySunsetTime = day + 41 * 3600, startOfDayInMillis = day)
        // Firing the sunrise receiver posts the first-scan message and leaves exactly one sunrise
        // alarm, set after the start of tomorrow.
        app.sendBroadcast(Intent(app, SunriseAlarmReceiver::class.java))
        AppHarness.settle()
        assertTrue(notified(R.string.first_scan_of_day_msg))
        assertTrue(alarms(SunriseAlarmReceiver::class.java).single() > now.startOfNextDay.time) // tomorrow's
    }

    @Test fun openFromNotification() {
        home(answer = false)
        LocationData.cachedPollutants = Pollutants(aqi = 20)
        toBackground()
        checkAndTriggerNotification(app, NotificationTrigger.NEW_LOCATION_DATA)
        AppHarness.settle()
        val n = notifications.allNotifications.single { it.extras.getCharSequence("android.text")?.toString() == str(R.string.oily_acne_pollution_msg) }
        n.contentIntent.send()
        AppHarness.settle()
        assertEquals("HomeActivity", AppHarness.top!!.javaClass.simpleName)
        AppHarness.tap("bt_not_allow_permission") // the alert waits behind the permission dialog
        assertTrue(AppHarness.screen(), shown(R.string.oily_acne_pollution_msg))
    }

    @Test fun midnightAndReboot() {
        home(answer = false)
        // After boot, exactly one midnight alarm is set for the start of the next day, plus one
        // sunrise and one sunset alarm.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        AppHarness.settle()
        val midnight = Date().startOfNextDay.time
        assertEquals(listOf(midnight), alarms(MidnightAlarmReceiver::class.java))
        assertEquals(1, alarms(SunriseAlarmReceiver::class.java).size)
        assertEquals(1, alarms(SunsetAlarmReceiver::class.java).size)
        // Firing the midnight receiver leaves one midnight alarm, at the same time as before.
        app.sendBroadcast(Intent(app, MidnightAlarmReceiver::class.java))
        AppHarness.settle()
        assertEquals(listOf(midnight), alarms(MidnightAlarmReceiver::class.java)) // re-armed
    }

    @Test fun syncToTheCloud() {
        home() // the app fetched the local conditions: a location record to sync
        saveDemandWareGuestToken("Bearer guest-1")
        saveDemandWareToken("Bearer dw-1")
        saveMBaasToken("mb-stale")
        saveMBaasTokenExpiryTime(0) // expired: TokenInterceptor gets a new one
        // The location rows to sync exclude the default cache row. All of them must exist and be
        // unsynced before the sync starts.
        val rows = LocationData().queryAll().filter { it._ID != LocationData.DEFAULT_CACHE_ID }
        assertTrue(rows.isNotEmpty() && rows.none { it.isSynced })
        var result: Pair<Int, Int>? = null
        // The third callback's pair is kept in result, and the fourth fails the test on any error.
        SyncUser.startSync({}, { _, _ -> }, { d, t -> result = d to t }, { e -> throw AssertionError(e) }, false)
        AppHarness.settle()
        val c = AppHarness.servers.mbaas.customerByEmail("ann@example.com")!!
        assertTrue(AppHarness.servers.mbaas.tokensIssued > 0)
        assertTrue(c.attributes.isNotEmpty())
        // The customer gets one interaction per location row, and every row is then marked synced.
        assertEquals(rows.size, c.interactions.size)
        assertTrue(LocationData().queryAll().filter { it._ID != LocationData.DEFAULT_CACHE_ID }.all { it.isSynced })
        // The expected first value is one more than the location rows: with 2 rows it is 3.
        assertEquals(rows.size + 1, result?.first) // the demandware part fails: no signed-in customer
        // a profile edit is marked for the next sync
        AppHarness.top!!.startActivity(Intent(app, EditProfileActivity::class.java).putExtra("fragment_tag", SkinConcernsFragment::class.java.name))
        AppHarness.settle()
        AppHarness.tap("Very dry/eczema-prone skin")
        AppHarness.tap("nextTextBtn")
        assertFalse(isUserAttributesInSync())
        SyncUser.startSync({}, { _, _ -> }, { _, _ -> }, {}, false)
        AppHarness.settle()
        assertTrue(isUserAttributesInSync())
    }

    @Test fun crmExport() {
        // Onboarding through the UI, up to the skin-concern answer, is expected to upload one CSV
        // to each of A2C and B2C.
        AppHarness.start()
        for (a in listOf("Canada", "Next", "English", "Next")) AppHarness.tap(a)
        AppHarness.type("et_user_name", "Ann")
        for (a in listOf("Get started", "Fair", "Next", "Oily", "Next", "Oily/acne-prone skin", "Next")) AppHarness.tap(a)
        val ups = AppHarness.servers.crm.uploads
        assertEquals(listOf("A2C", "B2C"), ups.map { it.target }.sorted())
        for (u in ups) {
            // The file name is lrp_uvpatch_ca_ followed by 14 or 15 digits and .csv.
            assertTrue(u.fileName, u.fileName.matches(Regex("lrp_uvpatch_ca_\\d{14,15}\\.csv")))
            // The destructuring reads the first two lines, the header and the one data row, and
            // throws if there are fewer.
            val (head, row) = u.csv.split("\n")
            // The header has 14 columns. In the row, the first four values are fixed, column 5
            // holds the first name and column 13 the skin concern's value string.
            assertEquals(14, head.split(",").size)
            val v = row.split(",")
            assertEquals(listOf("lrp", "skintrackuv", "ca", "en"), v.take(4))
            assertEquals("Ann", v[5])
            // The answer "Oily/acne-prone skin" is SKIN_CONCERN_ONE, whose valueResourceId string
            // must be in column 13.
            assertEquals(str(SkinConcern.SKIN_CONCERN_ONE.valueResourceId), v[13])
        }
    }
}
