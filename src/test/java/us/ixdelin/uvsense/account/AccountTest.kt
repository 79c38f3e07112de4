package us.ixdelin.uvsense.account

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.EditText
import android.widget.TextView
import com.vicpin.krealmextensions.queryAll
import devicestubs.ShadowNdef
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.jetbrains.anko.doAsync
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import us.ixdelin.uvsense.AppHarness
import us.ixdelin.uvsense.AppHarness.find
import us.ixdelin.uvsense.AppHarness.tap
import us.ixdelin.uvsense.AppHarness.type
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.apis.SyncUser
import us.ixdelin.uvsense.apis.demandwareApi.CustomerLoginBody
import us.ixdelin.uvsense.apis.demandwareApi.CustomerLoginData
import us.ixdelin.uvsense.apis.demandwareApi.demandwareApiService
import us.ixdelin.uvsense.controllers.calibration.CalibrationActivity
import us.ixdelin.uvsense.controllers.localeSelection.LocaleSelectionActivity
import us.ixdelin.uvsense.controllers.main.HomeActivity
import us.ixdelin.uvsense.controllers.onboarding.OnboardingActivity
import us.ixdelin.uvsense.controllers.onboarding.OnboardingCompleteActivity
import us.ixdelin.uvsense.controllers.welcome.WelcomeActivity
import us.ixdelin.uvsense.models.Gender
import us.ixdelin.uvsense.models.Sensor
import us.ixdelin.uvsense.models.SkinConcern
import us.ixdelin.uvsense.models.SkinTone
import us.ixdelin.uvsense.models.SkinType
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.LANGUAGE_CHANGE_BROADCAST
import us.ixdelin.uvsense.utils.LocaleManager
import us.ixdelin.uvsense.utils.LoginSignupValidator
import us.ixdelin.uvsense.utils.getMBaasCustomerId
import us.ixdelin.uvsense.utils.getUserEmail
import us.ixdelin.uvsense.utils.hasUserMovedToHomeScreen

/** First run, onboarding and account, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [ShadowNdef::class], instrumentedPackages = ["us.ixdelin.uvsense"])
class AccountTest {
    @After fun stop() { // the app's background work (a Realm still open) done first, so the next fresh start can clear it
        // Waits until AppHarness.busy() is empty or 5000 ms have passed, then stops either way;
        // work still running past the limit does not fail the test.
        val end = Date().time + 5000
        while (AppHarness.busy().isNotEmpty() && Date().time < end) Thread.sleep(10)
        AppHarness.stop()
    }

    /**
     * This is a getter, so it reads AppHarness.servers at each use rather than once when the test
     * object is built.
     */
    private val servers get() = AppHarness.servers
    private fun top() = AppHarness.top
    /**
     * Looks the user up by the email currently saved in prefs, so it follows whichever account is
     * active at that moment, guest or signed in.
     */
    private fun user() = User.findWith(getUserEmail())
    private fun str(id: Int) = AppHarness.app.getString(id)

    /**
     * Canada has a language step, so lang (English by default) is chosen on a second screen before
     * Next reaches WelcomeActivity.
     */
    private fun toWelcome(lang: String = "English") {
        AppHarness.start()
        tap("Canada"); tap("Next"); tap(lang); tap("Next")
    }

    private fun toOnboarding(name: String) {
        toWelcome(); type("et_user_name", name); tap("Get started")
    }

    private fun questionnaire() {
        tap("Fair"); tap("Next"); tap("Oily"); tap("Next"); tap("Visible dark spots"); tap("Next")
    }

    private fun toHome() {
        tap("doItLaterText")
        // The permission dialog is not always shown, so its deny button is tapped only when it is
        // found.
        find("bt_not_allow_permission")?.let { tap("bt_not_allow_permission") }
    }

    private fun firstRunToProfile(name: String) {
        toOnboarding(name); questionnaire(); toHome(); tap("profile_tab")
    }

    private fun signUp(email: String, password: String) {
        // Starts from the profile tab's sign-up link. The first and last names are always Ann and
        // Lee; signUpWithEmail checks that last name later.
        tap("tv_signup")
        type("firstNameText", "Ann"); type("lastNameText", "Lee"); type("emailText", email); type("passwordText", password)
        tap("Submit")
    }

    @Test fun chooseCountryAndLanguage() {
        AppHarness.start()
        var broadcasts = 0
        // Registered before any choice is made, so the one broadcast the language choice sends is
        // counted, which the test asserts later.
        LocalBroadcastManager.getInstance(AppHarness.app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { broadcasts++ }
        }, IntentFilter(LANGUAGE_CHANGE_BROADCAST))
        tap("Canada"); tap("Next")
        // For Canada the language step offers English and French, and German is absent.
        assertNotNull(find("English")); assertNotNull(find("French")); assertNull(find("German"))
        tap("French"); tap("Next")
        assertTrue(top() is WelcomeActivity)
        assertEquals(1, broadcasts)
        val prefs = AppHarness.app.getSharedPreferences("UVsense", Context.MODE_PRIVATE)
        assertEquals("CA", prefs.getString("selected_country", null))
        assertEquals("fr", prefs.getString("selected_language", null))
        assertEquals(Locale("fr", "CA"), LocaleManager.currentLocale)
        // Before any sign-up, the saved email is a generated one that starts with "global_user_".
        assertTrue(getUserEmail().startsWith("global_user_"))
    }

    @Test fun singleLanguageCountrySkipsTheLanguageStepAndKeepsItsScript() {
        AppHarness.start()
        // Taiwan has a single language, so Next goes straight to WelcomeActivity. The Hant script
        // is kept both in prefs and in the current locale.
        tap("Taiwan"); tap("Next")
        assertTrue(top() is WelcomeActivity)
        assertEquals("Hant", AppHarness.app.getSharedPreferences("UVsense", Context.MODE_PRIVATE).getString("selected_script", null))
        assertEquals("Hant", LocaleManager.currentLocale.script)
        assertEquals("TW", LocaleManager.currentLocale.country)
    }

    @Test fun enterFirstName() {
        toWelcome()
        val getStarted = find("getStartedText")!!
        // Get started is enabled only while the name is non-empty: off at first, on after "Ann",
        // off again once the field is cleared.
        assertFalse(getStarted.isEnabled)
        type("et_user_name", "Ann"); assertTrue(getStarted.isEnabled)
        type("et_user_name", ""); assertFalse(getStarted.isEnabled)
        type("et_user_name", "Ann"); tap("Get started")
        assertTrue(top() is OnboardingActivity)
        assertEquals("Ann", user().firstName)
    }

    @Test fun skinProfileQuestionnaire() {
        toOnboarding("Ann")
        // The screen dump includes fragment class names, which shows which questionnaire step is
        // on screen.
        assertTrue("SkinToneFragment" in AppHarness.screen())
        tap("Fair"); tap("Next")
        assertTrue("SkinTypeFragment" in AppHarness.screen())
        tap("Oily"); tap("Next")
        assertTrue("SkinConcernsFragment" in AppHarness.screen())
        tap("Visible dark spots"); tap("Next")
        assertTrue(top() is OnboardingCompleteActivity)
        val u = user()
        assertEquals(SkinTone.FAIR, u._getSkinTone())
        assertEquals(SkinType.OILY, u._getSkinType())
        // The answers Fair, Oily and "Visible dark spots" are stored as FAIR, OILY and
        // SKIN_CONCERN_FOUR.
        assertEquals(SkinConcern.SKIN_CONCERN_FOUR, u._getSkinConcern())
        assertTrue(u.isOnboardingComplete)
    }

    @Test fun finishOnboardingPairNowOrLater() {
        toOnboarding("Ann"); questionnaire()
        tap("pairNowText")
        assertTrue(top() is CalibrationActivity)
        // Back from calibration returns to OnboardingCompleteActivity, so "pair now" opened
        // calibration over that screen.
        AppHarness.back()
        assertTrue(top() is OnboardingCompleteActivity)
        tap("doItLaterText")
        assertTrue(top() is HomeActivity)
        assertTrue(hasUserMovedToHomeScreen())
    }

    @Test fun signUpWithEmail() {
        firstRunToProfile("Ann")
        val before = servers.requests.size
        // "ann@example" has no dot in its domain and "abc" is refused. Both error views appear,
        // and no demandware request is logged after the count taken above.
        signUp("ann@example", "abc")
        assertNotNull(find("emailErrorText")); assertNotNull(find("passwordErrorText"))
        assertTrue(servers.requests.drop(before).none { "demandware" in it })
        val consent = find("privacyPolicyCheck") as TextView // each link of the consent opens its own page
        for ((link, url) in listOf(R.string.privacy_text_link_one to R.string.terms_of_services_url, R.string.privacy_text_link_three to R.string.privacy_policy_url)) {
            val text = consent.text as Spanned
            // Clicks the ClickableSpan that covers the first character of each link's text.
            // single() fails unless exactly one span is there. The page that opens must carry the
            // matching URL string in "url_to_open".
            text.getSpans(text.indexOf(str(link)), text.indexOf(str(link)) + 1, ClickableSpan::class.java).single().onClick(consent)
            AppHarness.settle()
            assertEquals(str(url), top()!!.intent.getStringExtra("url_to_open"))
            // Closes the dialog and goes back, so the next link is clicked from the same form.
            tap("iv_close_dialog"); tap("iv_back")
        }
        type("emailText", "ann.a5@example.com"); type("passwordText", "Secret#2026"); tap("Submit")
        AppHarness.screen().let { assertTrue(it, "GenderFragment" in it) }
        assertEquals("ann.a5@example.com", getUserEmail())
        assertNotEquals("Secret#2026", user().password) // stored as its hash
        assertTrue(User.isValid("ann.a5@example.com", "Secret#2026"))
        assertNotNull(servers.demandware.account("ann.a5@example.com"))
        assertEquals(servers.mbaas.customerByEmail("ann.a5@example.com")!!.id, getMBaasCustomerId())
        tap("Female"); tap("Next"); tap("Next") // end_step 1: the birthday ends it
        assertTrue(top() is OnboardingCompleteActivity)
        assertEquals(Gender.FEMALE, user()._getGender())
        assertEquals("Lee", user().lastName)
    }

    @Test fun validatorRefusesBadEmailShortPasswordAndEmptyName() {
        AppHarness.start(launch = false)
        fun field(s: String) = EditText(AppHarness.app).apply { setText(s) }
        val err = TextView(AppHarness.app)
        assertFalse(LoginSignupValidator.validateEmail(field("ann@example"), err))
        assertFalse(LoginSignupValidator.validateEmail(field(""), err))
        assertTrue(LoginSignupValidator.validateEmail(field("ann@example.com"), err))
        assertFalse(LoginSignupValidator.validatePassword(field("abc1234"), err))
        assertTrue(LoginSignupValidator.validatePassword(field("Secret#2026"), err))
        assertFalse(LoginSignupValidator.validateFirstName(field(""), err))
    }

    /** Also the logout: the device is cleared, the cloud keeps the synced sensor. */
    @Test fun logInAndRestoreCloudData() {
        val email = "ann.with.a.much.much.longer.address.a6@example.com" // with the password, over 57 bytes
        firstRunToProfile("Ann")
        signUp(email, "Secret#2026")
        // The two Skip taps pass the steps shown after sign-up, and toHome then leaves onboarding
        // for HomeActivity.
        tap("Skip"); tap("Skip"); toHome()
        User.addSensor(Sensor(tagId = "E00401A6", name = "Beach"))
        // synced before the logout, as GuestLoginSignupActivity starts it (a sync running into the logout's
        // Realm deletion can race with it)
        AppHarness.app.doAsync { SyncUser.startSync({}, { _, _ -> }, { _, _ -> }, {}) }
        // settle lets the sync run to its end. The mbaas customer's devices must then include the
        // sensor's tag.
        AppHarness.settle()
        assertTrue(servers.mbaas.customerByEmail(email)!!.devices.toString().contains("E00401A6"))
        // Logging out returns to the country list with the saved email empty and no Sensor rows
        // left on the device.
        tap("profile_tab"); tap("tv_logout")
        assertTrue(top() is LocaleSelectionActivity)
        assertEquals("", getUserEmail())
        assertEquals(0, Sensor().queryAll().size)
        // A second, local user (Bob) is onboarded on the same device before logging in to the
        // first account.
        tap("Canada"); tap("Next"); tap("English"); tap("Next"); type("et_user_name", "Bob"); tap("Get started")
        questionnaire(); toHome(); tap("profile_tab")
        tap("tv_login")
        type("emailText", email); type("passwordText", "Wrong#2026"); tap("Submit")
        // A wrong password shows this message in a dialog, which OK dismisses before the retry.
        assertNotNull(find("Either email or password incorrect."))
        tap(str(R.string.ok))
        type("passwordText", "Secret#2026"); tap("Submit")
        assertTrue(top() is HomeActivity)
        assertEquals(email, getUserEmail())
        // After login, the user's sensors and name are restored from the cloud: the one tag synced
        // before logout, and Ann rather than Bob.
        assertEquals(listOf("E00401A6"), user().sensors.map { it.tagId })
        assertEquals("Ann", user().firstName)
        assertNotNull(find("tv_logout"))
    }

    @Test fun resetPassword() {
        firstRunToProfile("Ann")
        // the account, registered as SignupFragment does it
        val guest = demandwareApiService.authenticateGuest().execute().headers()["Authorization"]!!
        demandwareApiService.register(guest, loginBody = CustomerLoginBody("Secret#2026",
                CustomerLoginData("ann.a7@example.com", "ann.a7@example.com", "Lee", "Ann"))).execute()
        tap("tv_login")
        type("emailText", "nobody.a7@example.com"); tap("forgotPasswordButton")
        assertNotNull(find(str(R.string.password_reset_failure_msg)))
        tap(str(R.string.ok))
        type("emailText", "ann.a7@example.com"); tap("forgotPasswordButton")
        assertNotNull(find(str(R.string.reset_password_title)))
        // Resets are filtered to addresses containing "a7", the ones this test uses.
        assertEquals(listOf("ann.a7@example.com"), servers.demandware.passwordResets.filter { "a7" in it })
    }

    @Test fun continueAsGuest() {
        AppHarness.start(launch = false)
        val before = servers.requests.size
        AppHarness.launch(window = 1100) // the tag container comes after its 1 s timeout; the landing moves on 200 ms later
        tap("doItLaterBtn")
        assertTrue(top() is WelcomeActivity)
        assertEquals(User.getGuestEmail(), getUserEmail())
        assertTrue(User.isGuestUserLoggedIn())
        type("et_user_name", "Gus"); tap("Get started"); questionnaire(); toHome()
        assertTrue(top() is HomeActivity)
        // No request to the apidev or demandware hosts is logged on the guest path after launch.
        assertTrue(servers.requests.drop(before).none { "apidev.example" in it || "demandware.example" in it })
    }

    @Test fun changeCountryLogsOut() {
        firstRunToProfile("Ann")
        // Changing country, once confirmed with Yes, logs out: the saved email is cleared, no User
        // rows remain and the country list opens again. Germany then has no language step and
        // gives the de_DE locale.
        tap("card_country")
        tap(str(R.string.yes))
        assertTrue(top() is LocaleSelectionActivity)
        assertEquals("", getUserEmail())
        assertEquals(0, User().queryAll().size)
        tap("Germany"); tap("Next")
        assertTrue(top() is WelcomeActivity)
        assertEquals(Locale("de", "DE"), LocaleManager.currentLocale)
    }
}
