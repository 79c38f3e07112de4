/*
 * Robolectric tests of the profile tab: name editing, skin tone, profile photo, notification
 * switches, temperature unit, language, data export, the about pages and analytics. Every test
 * starts from profile(), which leaves a signed-in user on the profile tab with Canada/English
 * chosen and the location permission declined. The tests tap views by id or by visible text
 * through AppHarness. They then check the user re-read from the store by user(), saved
 * preferences, the intents the app sent out (AppHarness.outside) or the screen dump. Private
 * fragment code is reached by reflection where no view leads to it.
 */
package us.ixdelin.uvsense.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import com.google.android.gms.tagmanager.TagManager
import com.microsoft.appcenter.AppCenter
import com.vicpin.krealmextensions.save
import devicestubs.ShadowNdef
import devicestubs.ShadowPhoneCamera
import java.io.File
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import us.ixdelin.uvsense.AppHarness
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.controllers.about.BrowserActivity
import us.ixdelin.uvsense.controllers.main.HomeActivity
import us.ixdelin.uvsense.controllers.profile.ProfileFragment
import us.ixdelin.uvsense.models.NotificationType
import us.ixdelin.uvsense.models.Sensor
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.LocaleManager
import us.ixdelin.uvsense.utils.getRecurringScanNotification
import us.ixdelin.uvsense.utils.getSelectedLanguage
import us.ixdelin.uvsense.utils.getUserEmail
import us.ixdelin.uvsense.utils.isTempUnitFahrenheit
import us.ixdelin.uvsense.utils.saveRecurringScanNotification
import us.ixdelin.uvsense.utils.saveUserEmail
import us.ixdelin.uvsense.utils.saveUserMovedToHomeScreen
import us.ixdelin.uvsense.utils.showNotification

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [ShadowNdef::class, ShadowPhoneCamera::class], instrumentedPackages = ["us.ixdelin.uvsense"])
class ProfileTest {
    /**
     * Stops the harness after every test; each test starts it again in profile().
     */
    @After fun stop() = AppHarness.stop()

    /** Ann, signed in with Canada/English, on the profile tab. */
    private fun profile(): ProfileFragment {
        // Started unlaunched so that the locale and the user are saved before the first screen
        // reads them.
        AppHarness.start(launch = false)
        // first() throws if Canada, or English within it, is missing from the lists.
        val ca = LocaleManager.countryList.first { it.code == "CA" }
        LocaleManager.updateLocaleAndBroadcast(ca.languageList.first { it.code == "en" }, ca)
        // The user has no skin tone set, which the analytics test expects to see reported as
        // "N/A".
        User.save(User(firstName = "Ann", lastName = "", email = "ann@example.com", password = "", isOnboardingComplete = true))
        saveUserEmail("ann@example.com")
        saveUserMovedToHomeScreen()
        AppHarness.launch()
        // Declining the permission keeps the launch off the location prompt so the profile tab can
        // be reached.
        AppHarness.tap("bt_not_allow_permission")
        AppHarness.tap("profile_tab")
        // Returned for the tests that call the fragment's private methods.
        return (AppHarness.top as HomeActivity).profileFragment
    }

    /**
     * Re-read on every call, so each assertion sees what the last action saved rather than an
     * earlier copy.
     */
    private fun user() = User.findWith(getUserEmail())
    /**
     * Looks for the `#id "text"` form that AppHarness.screen() prints for a view; the message
     * names the missing pair.
     */
    private fun shown(id: String, text: String) = assertTrue("$id $text", "#$id \"$text\"" in AppHarness.screen())

    /** A finger on the name field, the text, then the keyboard's Done. */
    private fun editName(text: String) {
        // Found before the touch, so the same field object gets the Done action afterwards.
        val v = AppHarness.find("et_user_name") as EditText
        AppHarness.touch("et_user_name")
        AppHarness.type("et_user_name", text)
        // Sends Done to the field, as the keyboard key would; the assertions then check what was
        // saved.
        v.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Settles so the save and any screen update finish before the assertions.
        AppHarness.settle()
    }

    @Test fun editNameAndSkinProfile() {
        profile()
        editName("Bea Ray")
        // Two words are stored as first and last name.
        assertEquals("Bea" to "Ray", user().let { it.firstName to it.lastName })
        // Skin tone, the tone and Done are tapped by their visible labels.
        AppHarness.tap("Skin tone")
        AppHarness.tap("Medium")
        AppHarness.tap("Done")
        assertTrue(AppHarness.top is HomeActivity)
        // The row on the profile tab and the stored tone must both read "Medium".
        shown("tv_item_value", "Medium")
        assertEquals("Medium", AppHarness.app.getString(user()._getSkinTone().valueResourceId))
    }

    @Test fun nameRules() {
        profile()
        editName("Jo-hn 2")
        // The expected result: hyphen and digit dropped, leaving "John" and an empty last name.
        assertEquals("John" to "", user().let { it.firstName to it.lastName })
        editName("Al Bo Cy") // first and last name: the first two words
        assertEquals("Al" to "Bo", user().let { it.firstName to it.lastName })
        editName("") // restores the saved name
        assertEquals("Al Bo", (AppHarness.find("et_user_name") as EditText).text.toString())
        // The stored first name stays as it was.
        assertEquals("Al", user().firstName)
    }

    @Test fun profilePhotoFromCameraAndGallery() {
        profile()
        // The photo is stored under the app's pictures folder with the user's id in its name.
        val image = File(AppHarness.app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "image_${user()._ID}.jpeg")
        AppHarness.tap("iv_add_profile_image")
        AppHarness.tap("camera")
        AppHarness.answerPermissions(true)
        assertEquals("CameraActivity", AppHarness.top!!.javaClass.simpleName) // (a picture taken is shown through
        AppHarness.tap("cameraCancelButton") // ImageView.setImageURI, which legacy graphics can't decode)
        assertTrue(AppHarness.top is HomeActivity)
        // Cancelling the camera must leave no file and no photo flag.
        assertFalse(image.exists() || user().isProfileImageSet)
        AppHarness.tap("iv_add_profile_image")
        AppHarness.tap("gallery")
        // The gallery is another app, so its pick intent is taken from the intents the app sent
        // out.
        val pick = AppHarness.outside.last()
        assertEquals(Intent.ACTION_PICK, pick.action)
        val picked = File(AppHarness.app.cacheDir, "picked.png")
        // A 40×30 PNG stands as the picked image.
        picked.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Delivers the gallery's answer to the top activity as if the picker returned the file.
        shadowOf(AppHarness.top).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        AppHarness.settle()
        // The picked image must be written as the photo file and flagged on the user.
        assertTrue(image.length() > 0 && user().isProfileImageSet)
    }

    @Test fun notificationPreferences() {
        profile()
        // Cleared first, so the checks below show whether showNotification stores a reminder.
        saveRecurringScanNotification(null)
        AppHarness.tap("iv_switch") // the last row: recurring reminders
        assertFalse(user().isRecurringNotificationEnabled)
        // Turning the reminder row off must leave the environmental switch on.
        assertTrue(user().isEnvironmentalNotificationEnabled)
        showNotification(AppHarness.app, NotificationType.SENSOR_SCAN_REMINDER)
        // With reminders off, showing one stores nothing.
        assertNull(getRecurringScanNotification())
        AppHarness.tap("iv_switch")
        assertTrue(user().isRecurringNotificationEnabled)
        showNotification(AppHarness.app, NotificationType.SENSOR_SCAN_REMINDER)
        // With reminders back on, the same call stores one.
        assertTrue(getRecurringScanNotification() != null)
    }

    @Test fun notificationsOffSystemWideLockTheRows() {
        profile()
        // Turns notifications off for the whole app, as the system setting would.
        shadowOf(AppHarness.app.getSystemService(android.app.NotificationManager::class.java)).setNotificationsEnabled(false)
        AppHarness.tap("dashboard_tab"); AppHarness.tap("profile_tab") // onResume reads the system setting
        AppHarness.tap("iv_switch")
        assertTrue(user().isRecurringNotificationEnabled) // shaded: the tap does nothing
        // All switches across the open windows, top to bottom; the first is the system-wide row.
        val rows = AppHarness.windows().flatMap { AppHarness.seen(it) }.filter { AppHarness.idName(it) == "iv_switch" }
        rows.first().performClick(); AppHarness.settle() // the system-wide row opens the app's settings
        // The last intent sent outside the app must open the app's settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, AppHarness.outside.last().action)
    }

    @Test fun temperatureUnit() {
        profile()
        AppHarness.tap("dashboard_tab")
        // Read while the unit is still °F, to compare with the °C value below.
        val f = (AppHarness.find("tv_uv_exposure_temp_value") as android.widget.TextView).text.toString().toInt()
        shown("tv_uv_exposure_temp_degree_unit", "°F")
        AppHarness.tap("profile_tab")
        AppHarness.tap("Celsius")
        // The choice must be saved as a preference, not only shown.
        assertFalse(isTempUnitFahrenheit())
        AppHarness.tap("dashboard_tab")
        shown("tv_uv_exposure_temp_degree_unit", "°C")
        val c = (AppHarness.find("tv_uv_exposure_temp_value") as android.widget.TextView).text.toString().toInt()
        // Allows one degree for rounding: 77 °F gives 25.0 °C, so 24 to 26 passes.
        assertTrue("$f F, $c C", Math.abs((f - 32) * 5.0 / 9 - c) <= 1)
    }

    @Test fun changeLanguage() {
        profile()
        AppHarness.tap("card_language")
        AppHarness.tap("French")
        AppHarness.tap("Next")
        // After Next only the home activity is left on the stack.
        assertEquals(listOf("HomeActivity"), AppHarness.stack.map { it.activity.javaClass.simpleName })
        // The restarted home screen must come back on the profile tab.
        assertTrue((AppHarness.top as HomeActivity).profileFragment.isVisible)
        assertEquals("fr", getSelectedLanguage())
        shown("tv_selected_locale", "French")
    }

    @Test fun exportDataToExcelAndShare() {
        val f = profile()
        // A sensor is saved so the "Sensors" sheet has a row to check.
        Sensor(tagId = "04A1B2C3", name = "Left wrist").save()
        // the debug card's handler (isDebugBuild() is false here)
        ProfileFragment::class.java.getDeclaredMethod("exportRealmDataAndShare").apply { isAccessible = true }.invoke(f)
        // Settles so the export finishes and the share intent has been sent.
        AppHarness.settle()
        // The intent sent out wraps the share intent in EXTRA_INTENT.
        val share = AppHarness.outside.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        // single() checks that exactly one file is shared.
        val uri = share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single()
        // The file is shared through the app's provider, whose authority is the package name plus
        // ".provider".
        assertEquals("${AppHarness.app.packageName}.provider", uri.authority)
        // Reads the workbook back through the content resolver, as a receiving app would.
        XSSFWorkbook(AppHarness.app.contentResolver.openInputStream(uri)).use { wb ->
            assertEquals(listOf("LocationData", "Reading", "ReadingPair", "Activity", "Sensors"), (0 until wb.numberOfSheets).map { wb.getSheetName(it) })
            // Row index 1 is the first row after row 0 and must hold the sensor's tag id.
            assertTrue(wb.getSheet("Sensors").getRow(1).any { it.toString() == "04A1B2C3" })
        }
        // The loading dialog must be gone once the export is done.
        assertFalse("loader closed", "LoadingDialog" in AppHarness.screen())
    }

    @Test fun aboutFaqInTheBrowser() {
        profile()
        AppHarness.tap("card_about")
        AppHarness.tap("FAQ")
        val a = AppHarness.top as BrowserActivity
        shown("tv_browser_title", "FAQ")
        val url = shadowOf(a.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        // The loaded address is the FAQ address from the resources followed by the
        // "?utm_source=App" query.
        assertTrue(url, url.startsWith(a.getString(R.string.faq_url) + "?utm_source=App"))
    }

    @Test fun analyticsAndAppCenter() {
        profile()
        // App Center must already be configured once the app has started.
        assertTrue(AppCenter.isConfigured())
        AppHarness.tap("card_about")
        AppHarness.tap("Terms of service")
        val pushed = TagManager.getInstance(AppHarness.app).dataLayer.pushed
        // Opening about from the profile tab must push a "uaevent" with category "profile" and
        // label "about".
        assertTrue(pushed.any { it["event"] == "uaevent" && it["eventCategory"] == "profile" && it["eventLabel"] == "about" })
        assertTrue(pushed.any { it["event"] == "uaevent" && it["eventCategory"] == "about menu" && it["eventLabel"] == "Terms of service" })
        // The screen event carries the country chosen in profile() and "N/A" for the unset skin
        // tone.
        assertTrue(pushed.any { it["event"] == "openScreen" && it["country"] == "CA" && it["uiSkinType"] == "N/A" })
    }
}
