/*
 * Drives the app's protection features through its screens: the sunscreen reminder with its
 * countdown, alarm and notification, the refusal after sunset, choosing, adding and deleting a
 * sunscreen product, the skin advice tab, and downloading product data or falling back to bundled
 * files. Most tests begin with homeAt, which fixes the device zone and the IP-located place so
 * that the sun's local time is known, stores a user, and opens the dashboard. The helpers find,
 * read and tap views by id or text through AppHarness, and tap and find close full-screen notices
 * first. After each test, stop shuts the harness, restores the host time zone and clears the
 * selected product.
 */
package us.ixdelin.uvsense.protection

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.widget.NumberPicker
import android.widget.TextView
import com.vicpin.krealmextensions.count
import devicestubs.ShadowNdef
import java.util.Date
import java.util.TimeZone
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import us.ixdelin.uvsense.AppHarness
import us.ixdelin.uvsense.AppHarness.hex
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.apis.azureApi.SeasonalDailyHelper
import us.ixdelin.uvsense.controllers.main.HomeActivity
import us.ixdelin.uvsense.models.Condition
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.models.ConditionalDailyProduct
import us.ixdelin.uvsense.models.SeasonProduct
import us.ixdelin.uvsense.models.SkinAdvice
import us.ixdelin.uvsense.models.SkinConcern
import us.ixdelin.uvsense.models.SunscreenProduct
import us.ixdelin.uvsense.models.SunscreenReminder
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.receivers.ApplySunscreenAlarmReceiver
import us.ixdelin.uvsense.utils.getDailyJsonVersion
import us.ixdelin.uvsense.utils.getSeasonalJsonVersion
import us.ixdelin.uvsense.utils.getSunscreenJsonVersion
import us.ixdelin.uvsense.utils.getSunscreenProtectionProductId
import us.ixdelin.uvsense.utils.getSunscreenReminder
import us.ixdelin.uvsense.utils.saveSunscreenReminder
import us.ixdelin.uvsense.utils.saveUserEmail
import us.ixdelin.uvsense.utils.saveUserMovedToHomeScreen

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [ShadowNdef::class], instrumentedPackages = ["us.ixdelin.uvsense"])
class ProtectionTest {
    /**
     * Captured when the test object is built, before homeAt changes the default zone, so stop can
     * put the host's zone back.
     */
    private val hostZone = TimeZone.getDefault()
    /**
     * Without these resets, a later test would inherit this one's time zone and selected product.
     */
    @After fun stop() { AppHarness.stop(); TimeZone.setDefault(hostZone); SunscreenProduct.clearSelectedProduct() }

    /**
     * A getter, so each use looks up the AlarmManager of the app the harness runs at that moment.
     */
    private val alarms get() = shadowOf(AppHarness.app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(AppHarness.app.getSystemService(NotificationManager::class.java))
    /**
     * Gives null when no view has that name or the view is not a TextView.
     */
    private fun text(id: String) = (find(id) as? TextView)?.text?.toString()
    private fun find(name: String) = dismissAlerts().let { AppHarness.find(name) }
    /**
     * Unlike find, this does not close notices. It throws if a view with the id is not a TextView.
     */
    private fun texts(id: String) = AppHarness.window()!!.let { AppHarness.seen(it) }.filter { AppHarness.idName(it) == id }.map { (it as TextView).text.toString() }
    /**
     * Uses the app's language context, so the expected text matches the language the screens use.
     */
    private fun string(res: Int) = UVPApp.appContext.languageContext.getString(res)
    /**
     * Gives null when no scheduled alarm's PendingIntent targets ApplySunscreenAlarmReceiver.
     */
    private fun sunscreenAlarm() = alarms.scheduledAlarms.firstOrNull { shadowOf(it.operation).savedIntent.component?.className == ApplySunscreenAlarmReceiver::class.java.name }
    /**
     * Polls at most 200 times, 50 ms apart with a settle after each, so about 10 s, then asserts
     * once more so a timeout fails with a message.
     */
    private fun waitFor(done: () -> Boolean) { repeat(200) { if (done()) return; Thread.sleep(50); AppHarness.settle() }; assertTrue(done()) }

    /** Ann (very dry skin) on the dashboard, on the equator where the sun's time is [solarHour]; the device's zone is the place's.
     *  Without GPS the app finds the phone by its IP address (the stand-in answers this place); alert dialogs dismissed. */
    private fun homeAt(solarHour: Double): HomeActivity {
        // Not launched yet, so the zone and place below are in effect when the app first starts.
        AppHarness.start(launch = false)
        // This is the longitude whose solar time is solarHour now: 15 degrees per hour from UTC,
        // brought into [-180, 180). The +540 keeps Kotlin's % positive. At UTC 14:00 with
        // solarHour 10: (10 - 14) * 15 = -60, -60 % 360 = -60, +540 = 480, 480 % 360 = 120, 120 -
        // 180 = -60.
        val lon = ((solarHour - System.currentTimeMillis() / 3600_000.0 % 24) * 15 % 360 + 540) % 360 - 180
        // The zone is the nearest whole hour: -60 / 15 = -4 gives "GMT-4".
        val zone = TimeZone.getTimeZone("GMT%+d".format(Math.round(lon / 15)))
        TimeZone.setDefault(zone)
        AppHarness.servers.zone = zone
        AppHarness.servers.ipLocation.setPlace(0.0, lon, "Town", "Land", "XX", "00000")
        User.save(User(firstName = "Ann", lastName = "Lee", email = "ann@example.com", password = "",
                skinConcern = SkinConcern.SKIN_CONCERN_TWO.id, isOnboardingComplete = true))
        saveUserEmail("ann@example.com")
        saveUserMovedToHomeScreen()
        val home = AppHarness.launch() as HomeActivity
        // Refuses the permission prompt the dashboard shows first.
        AppHarness.tap("bt_not_allow_permission")
        dismissAlerts()
        return home
    }

    private fun tap(name: String) { dismissAlerts(); AppHarness.tap(name) }
    private fun dismissAlerts() { while (AppHarness.find("tv_well_noted") != null) AppHarness.tap("tv_well_noted") }

    @Test fun sunscreenReminderCountsDownNotifiesAndReapplies() {
        homeAt(10.0)
        // Opens the reminder picker; the pickers are then set to 1 h 30 min.
        tap("customize_reminder")
        (AppHarness.find("np_hour") as NumberPicker).value = 1
        (AppHarness.find("np_minute") as NumberPicker).value = 30
        tap("sunscreen_reminder_positive_cta")
        // 1 h 30 min is stored as 90 minutes.
        assertEquals(90, getSunscreenReminder()!!.reminderInterval)
        assertTrue(string(R.string.reapply_sunscreen_in).equals(text("sunscreen_countdown_label"), true))
        // Either 29 or 30 minutes is accepted because seconds may pass between saving and reading
        // the timer.
        assertTrue(text("sunscreen_countdown_timer"), text("sunscreen_countdown_timer")!!.matches(Regex("01:(29|30):\\d\\d")))
        val alarm = sunscreenAlarm()!!
        // The alarm must be due 90 minutes from now, within half a minute.
        assertEquals(90.0, (alarm.triggerAtMs - Date().time) / 60_000.0, 0.5)
        // the phone shows its home screen; the clock reaches the alarm: a notification, the alarm re-armed
        AppHarness.stack.last().controller.pause().stop()
        alarm.operation!!.send()
        AppHarness.settle()
        val n = notifications.allNotifications.single()
        assertEquals(string(R.string.re_apply_sunscreen_notification_msg), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Firing the alarm schedules the next one another 90 minutes ahead.
        assertEquals(90.0, (sunscreenAlarm()!!.triggerAtMs - Date().time) / 60_000.0, 0.5)
        // back in the app, the next alarm: the re-apply dialog; "reapplied" restarts the countdown
        AppHarness.stack.last().controller.restart().resume()
        AppHarness.settle()
        // This time the alarm fires with the activity resumed, so the test expects the re-apply
        // button rather than a notification.
        sunscreenAlarm()!!.operation!!.send()
        AppHarness.settle()
        dismissAlerts()
        // Taken before the tap, so a restarted reminder must have a start time at or after it.
        val before = Date().time
        tap("btn_reapplied_sunscreen")
        assertTrue(getSunscreenReminder()!!.startTimeStamp >= before)
        assertTrue(text("sunscreen_countdown_timer")!!.matches(Regex("01:(29|30):\\d\\d")))
    }

    @Test fun afterSunsetNoReminder() {
        // Solar hour 20 on the equator is after sunset.
        homeAt(20.0)
        tap("customize_reminder")
        assertEquals(string(R.string.after_sunset_reminder_warning_text), text("message"))
        // button1 is the id of an AlertDialog's positive button.
        tap("button1")
        assertNull(getSunscreenReminder())
        assertNull(AppHarness.find("sunscreen_reminder_positive_cta"))
        // a reminder whose sunset has passed: the alarm ends it without a notification
        saveSunscreenReminder(SunscreenReminder(Date().time - 3 * 3600_000, false, 60).apply { sunsetTimeStamp = Date().time - 3600_000 })
        // Calls the receiver directly, as the alarm would, with an interval of 60.
        ApplySunscreenAlarmReceiver().onReceive(AppHarness.app, Intent().putExtra("repeat_alarm_interval", 60L))
        AppHarness.settle()
        assertTrue(notifications.allNotifications.isEmpty())
        assertNull(AppHarness.find("btn_reapplied_sunscreen"))
        assertNull(sunscreenAlarm())
    }

    @Test fun chooseAddAndDeleteAProduct() {
        homeAt(10.0)
        // a sensor paired and scanned first (left on the phone, which reads it again every 50 ms)
        val serial = hex("000000757673656E7365043390AB12CD7F00")
        tap("iv_scanner")
        tap("Try to scan here")
        // The first tag read pairs the sensor; the naming and location screens follow.
        AppHarness.nfc(hex("000000010000000080040000"), serial)
        tap("Close")
        dismissAlerts()
        AppHarness.type("sensorNameEditText", "Cap sensor")
        for (t in listOf("Proceed", "Hat", "Done", "iv_scanner")) tap(t)
        // The second scan gives a different later record 0, and 18 s of advance lets the reading
        // finish, so one ReadingPair exists.
        AppHarness.nfc(hex("000000010000000000060000"), serial, hex("000000010000000500060000"))
        AppHarness.advance(18_000)
        assertEquals(1L, ReadingPair().count())
        tap("tv_mode_protection")
        tap("tv_choose_product")
        tap("Melt-In Milk SPF 60")
        assertEquals("Melt-In Milk SPF 60", text("card_uv_exposure_simulator_product"))
        assertEquals("60", text("uv_exposure_meter_product_spf_value"))
        tap("tv_choose_product")
        tap(string(R.string.add_sunscreen_short_msg))
        // Pressing done with no name shows the error view and saves nothing.
        tap("fragment_add_protection_product_done") // no name: an error, nothing saved
        assertNotNull(find("fragment_add_protection_product_sunscreen_error"))
        AppHarness.type("fragment_add_protection_product_sunscreen_name", "Beach Cream")
        tap("fragment_add_protection_product_sunscreen_uvb")
        (AppHarness.find("fragment_add_protection_product_spinner") as NumberPicker).value = 45
        tap("fragment_add_protection_product_spinner_done")
        tap("fragment_add_protection_product_done")
        assertTrue(AppHarness.top is HomeActivity)
        assertEquals("Beach Cream", text("card_uv_exposure_simulator_product"))
        assertEquals("45", text("uv_exposure_meter_product_spf_value"))
        tap("tv_choose_product")
        // Deleting the selected product also clears the stored protection product id.
        tap("list_item_protection_product_delete")
        assertNull(AppHarness.find("Beach Cream"))
        assertNull(getSunscreenProtectionProductId())
        AppHarness.back()
        assertTrue(text("card_uv_exposure_simulator_product") != "Beach Cream")
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) @Config(qualifiers = "w360dp-h780dp-xhdpi") // texts measured as drawn, on the run's phone
    fun skinAdviceAndProducts() {
        homeAt(10.0)
        tap("skin_advice_tab")
        val advice = SkinAdvice.list.single { it.skinConcernId == SkinConcern.SKIN_CONCERN_TWO.id }
        assertEquals(string(advice.skinTypeTextResource), text("tv_skin_type"))
        tap("tv_skin_tips_title")
        // Only the non-empty tip strings are expected, in order.
        assertEquals(advice.skinTips.map { string(it) }.filter { it.isNotEmpty() }, texts("tv_skin_tip"))
        val daily = ConditionalDailyProduct.dailyProduct
        assertTrue(daily.isNotEmpty())
        assertEquals(daily[0].name, text("tv_product_name"))
        val seasonal = SeasonProduct.seasonalProduct
        assertTrue(seasonal.isNotEmpty())
        assertEquals(seasonal.size, texts("tv_product_step").size)
        assertEquals(seasonal.map { it.name }, texts("tv_product_title")) // whole: two lines hold each
    }

    @Test fun productDataDownloaded() {
        AppHarness.start()
        // The onboarding taps: country, next, language, next.
        for (a in listOf("Switzerland", "Next", "French", "Next")) tap(a) // the stand-in's catalog, for any country
        waitFor { getDailyJsonVersion() == 2 && getSunscreenJsonVersion() == 2 }
        assertEquals(2, getSeasonalJsonVersion())
        // With version 2 loaded, there are 4 sunscreen products and 8 conditions.
        assertEquals(4L, SunscreenProduct().count())
        assertEquals(8L, Condition().count())
        // The seasonal file requested is the one named for French and Switzerland.
        assertTrue(AppHarness.servers.requests.contains("GET product-data.example/storage/DATA/Seasonal/fr_ch_seasonal.json"))
    }

    @Test fun assetsWhenTheDownloadFails() {
        // nothing served: a first run (Canada / English) gets the bundled files (version 1)
        AppHarness.start(launch = false)
        // The servers are stopped before launch, so the first download attempt fails.
        AppHarness.servers.stop()
        AppHarness.launch()
        for (a in listOf("Canada", "Next", "English", "Next")) tap(a)
        waitFor { getDailyJsonVersion() == 1 }
        assertEquals(1, getSeasonalJsonVersion())
        // The bundled daily file gives 28 conditional daily products.
        assertEquals(28L, ConditionalDailyProduct().count())
        // served again: the newer version replaces them
        AppHarness.servers.start()
        // Asks for the data again now that the servers answer, so version 2 replaces the bundled
        // version 1.
        SeasonalDailyHelper.ensureDailySeasonalData(false)
        waitFor { getDailyJsonVersion() == 2 }
        assertEquals(2, getSeasonalJsonVersion())
    }
}
