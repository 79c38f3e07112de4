package us.ixdelin.uvsense.activities

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.vicpin.krealmextensions.save
import devicestubs.ShadowNdef
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import us.ixdelin.uvsense.AppHarness
import us.ixdelin.uvsense.AppHarness.hex
import us.ixdelin.uvsense.controllers.main.HomeActivity
import us.ixdelin.uvsense.controllers.userActivities.ActivitiesActivity
import us.ixdelin.uvsense.controllers.userActivities.PerformedActivitiesActivity
import us.ixdelin.uvsense.controllers.userActivities.PerformedActivityDetailActivity
import us.ixdelin.uvsense.controllers.userActivities.UserActivityActivity
import us.ixdelin.uvsense.launcher.ShadowRunAlarmManager
import us.ixdelin.uvsense.models.PerformedActivity
import us.ixdelin.uvsense.models.Sensor
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.receivers.SunscreenDuringActivityAlarmReceiver
import us.ixdelin.uvsense.services.UserAction
import us.ixdelin.uvsense.utils.getSunScreenReminderInterval
import us.ixdelin.uvsense.utils.saveUserEmail
import us.ixdelin.uvsense.utils.saveUserMovedToHomeScreen
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [ShadowNdef::class, ShadowRunAlarmManager::class], instrumentedPackages = ["us.ixdelin.uvsense"]) // sunscreenReminderDuringAnActivity moves the device 2 h ahead: past midnight when run after 22:00
class ActivitiesTest {
    @After fun stop() = AppHarness.stop()

    private val serial = hex("000000757673656E736504A1B2C3D4E5F600")
    private var lon = 0.0

    /** A signed-in user with a paired sensor, at a place on the equator where it is now about noon. */
    private fun home() {
        lon = ((12 - Date().time / 3_600_000 % 24) * 15.0 + 540) % 360 - 180
        AppHarness.start(launch = false)
        AppHarness.servers.ipLocation.setPlace(0.2, lon, "Town", "Ecuador", "EC", "170150")
        User.save(User(firstName = "Ann", lastName = "Lee", email = "ann@example.com", password = "", isOnboardingComplete = true))
        saveUserEmail("ann@example.com")
        saveUserMovedToHomeScreen()
        User.addSensor(Sensor(tagId = "04A1B2C3D4E5F6", name = "Ann's sensor", location = "sunglasses", firstPairingDate = Date()))
        assertTrue(AppHarness.launch() is HomeActivity)
        tap("bt_allow_permission")
        AppHarness.answerPermissions(false) // the place then comes from the IP look-up
        tap("Close")
    }

    /** Scans the sensor: charged at 0x2000, discharged to [after] while held to the phone. */
    private fun scan(after: String) {
        AppHarness.nfc(hex("000000000600001000200000"), serial, hex("000000000600${after}00200000"))
        AppHarness.advance(20_000)
        AppHarness.advance(12_000) // the reading dialog closes itself after 10 s
    }

    /** Activities tab, Cycling with the sunscreen dialog's Done (a 120-minute reminder), Start and a scan. */
    private fun startCycling(): UserActivityActivity {
        home()
        tap("activities_tab")
        (AppHarness.top as HomeActivity).onSelectActivity("activity_cycling", 120) // what the dialog's Done calls
        AppHarness.settle()
        tap("start_scan_button")
        scan("0010")
        return AppHarness.top as UserActivityActivity
    }

    /** Taps [name] once the full-screen notices (high UV at noon, the morning's scan reminder) are closed. */
    private fun tap(name: String) { find(name); AppHarness.tap(name) }

    private fun find(name: String): android.view.View? {
        while (AppHarness.find("tv_well_noted") != null) AppHarness.tap("tv_well_noted")
        return AppHarness.find(name)
    }

    private fun text(id: String) = (find(id) as TextView).text.toString()
    private fun reminders() = shadowOf(AppHarness.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        .count { shadowOf(it.operation).savedIntent.component?.className == SunscreenDuringActivityAlarmReceiver::class.java.name }

    @Test fun startAnOutdoorActivity() {
        startCycling()
        val pa = PerformedActivity.current!!
        assertEquals("activity_cycling", pa.activityId)
        assertEquals("04A1B2C3D4E5F6", pa.tagId)
        assertEquals(lon, pa.locationData!!.lng, 0.01)
        assertNotNull(find("pause_button"))
        assertNull(find("back_button"))
        assertEquals(120 * 60_000L, getSunScreenReminderInterval())
        assertEquals(1, reminders())
    }

    @Test fun trackPauseResumeAndStopAnActivity() {
        startCycling()
        AppHarness.location(0.2, lon)
        AppHarness.location(0.21, lon + 0.01)
        // the start (the scan's place), then the move; the same place again is no new point
        assertEquals(listOf(0.2 to lon, 0.21 to lon + 0.01), PerformedActivity.current!!.runPath.map { it.lat to it.lng })
        AppHarness.advance(65_000)
        assertTrue(text("timer_label"), text("timer_label").startsWith("00:01:"))
        tap("pause_button")
        AppHarness.advance(30_000)
        tap("play_button")
        assertTrue(PerformedActivity.current!!.totalPausedMS >= 30_000)
        // the notification's stop: HomeActivity, which hands it to the activity's screen, which scans to end it
        AppHarness.app.startActivity(Intent(AppHarness.app, HomeActivity::class.java)
            .putExtra("user_action_type", UserAction.STOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        AppHarness.advance(1000)
        scan("0008")
        assertNull(PerformedActivity.current)
        assertTrue(AppHarness.top is ActivitiesActivity)
    }

    @Test fun sunscreenReminderDuringAnActivity() {
        startCycling()
        AppHarness.advance(121 * 60_000L)
        assertEquals(1, reminders()) // fired and re-armed
        tap("pause_button")
        tap("stop_button")
        scan("0008")
        assertEquals(0, reminders())
        assertEquals(0L, getSunScreenReminderInterval())
    }

    @Test fun reviewPastActivities() {
        startCycling()
        tap("pause_button")
        tap("stop_button")
        scan("0008")
        tap("Cycling")
        assertTrue(AppHarness.top is PerformedActivitiesActivity)
        assertEquals("1 session", text("number_of_sessions"))
        tap("performedActivityLabel")
        assertTrue(AppHarness.top is PerformedActivityDetailActivity)
        assertTrue(text("header_title"), text("header_title").uppercase().endsWith("CYCLING")) // "Night" after dark by the host's clock
    }

    /** Past activities in a range that holds no session: a ride ten days ago, then "Past week". */
    @Test fun pastActivitiesInARangeWithoutSessions() {
        home()
        val tenDaysAgo = Date().time - 10 * 86_400_000.0
        PerformedActivity("activity_cycling", Date(tenDaysAgo.toLong()), "Morning", "Town", null, null, tenDaysAgo, tenDaysAgo + 3_600_000).save()
        tap("activities_tab")
        tap("Previous activities")
        tap("Cycling")
        assertEquals("1 session", text("number_of_sessions"))
        tap("time_range_selector_button")
        tap("Past week")
        assertTrue(AppHarness.top is PerformedActivitiesActivity)
        assertEquals("Avg. UV 0%", text("avg_uv_gain"))
    }
}
