package us.ixdelin.uvsense.protection

import android.app.AlarmManager
import android.app.NotificationManager
import android.widget.NumberPicker
import devicestubs.ShadowNdef
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import us.ixdelin.uvsense.AppHarness
import us.ixdelin.uvsense.controllers.main.HomeActivity
import us.ixdelin.uvsense.utils.getSunscreenReminder

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [ShadowNdef::class], instrumentedPackages = ["us.ixdelin.uvsense"])
class SunscreenReminderTest {
    @After fun stop() { AppHarness.stop(); TimeZone.setDefault(hostZone) }

    private val alarms get() = shadowOf(AppHarness.app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(AppHarness.app.getSystemService(NotificationManager::class.java))

    @Test fun reminderCountsDownNotifiesAndOpensTheReapplyDialog() {
        homeAt(10.0)
        println(texts())
        AppHarness.tap("customize_reminder")
        (AppHarness.find("np_hour") as NumberPicker).value = 1
        (AppHarness.find("np_minute") as NumberPicker).value = 30
        AppHarness.tap("sunscreen_reminder_positive_cta")
        assertEquals(90, getSunscreenReminder()!!.reminderInterval)
        Thread.sleep(1100)
        AppHarness.settle()
        println(texts())
        val alarm = alarms.peekNextScheduledAlarm()!!
        println("${alarm.triggerAtMs - System.currentTimeMillis()}")
        // the phone shows its home screen, and the clock reaches the alarm
        AppHarness.stack.last().controller.pause().stop()
        alarm.operation!!.send()
        AppHarness.settle()
        println(notifications.allNotifications.map { it.extras })
        println("${alarms.peekNextScheduledAlarm()!!.triggerAtMs - System.currentTimeMillis()}")
        notifications.allNotifications.single().contentIntent.send()
        AppHarness.settle()
        println(AppHarness.stack.map { it.activity })
        println(texts())
    }
}
