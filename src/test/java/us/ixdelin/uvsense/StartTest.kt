/*
 * Checks where the app lands when it starts. A fresh start opens the country list as the only
 * activity. A stored, onboarded user with the home-screen flag set opens HomeActivity with its
 * four tabs. AppHarness.stop runs after each test.
 */
package us.ixdelin.uvsense

import android.support.v4.app.FragmentActivity
import devicestubs.ShadowNdef
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import us.ixdelin.uvsense.controllers.localeSelection.LocaleSelectionActivity
import us.ixdelin.uvsense.controllers.localeSelection.SelectCountryFragment
import us.ixdelin.uvsense.controllers.main.HomeActivity
import us.ixdelin.uvsense.extensions.capitalizeFirstLetterOfEachWord
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.LocaleManager
import us.ixdelin.uvsense.utils.saveUserEmail
import us.ixdelin.uvsense.utils.saveUserMovedToHomeScreen

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [ShadowNdef::class], instrumentedPackages = ["us.ixdelin.uvsense"])
class StartTest {
    @After fun stop() = AppHarness.stop()

    @Test fun firstRunShowsTheCountryList() {
        val a = AppHarness.start()
        assertTrue(a!!.application is UVPApp)
        assertTrue(a is LocaleSelectionActivity)
        // single throws unless exactly one fragment is visible, so this also proves that nothing
        // else is shown beside SelectCountryFragment.
        assertTrue((a as FragmentActivity).supportFragmentManager.fragments.single { it.isVisible } is SelectCountryFragment)
        // Builds the expected labels the way the list shows them: each country with showInList,
        // with its string resource capitalized word by word. Each label must then be found on
        // screen.
        val names = LocaleManager.countryList.filter { it.showInList }.map { a.getString(it.nameKey).capitalizeFirstLetterOfEachWord() }
        assertTrue(names.size > 1)
        names.forEach { assertNotNull(it, AppHarness.find(it)) }
        // The harness stack must hold only LocaleSelectionActivity, so no other activity was
        // started before or over it.
        assertEquals(listOf("LocaleSelectionActivity"), AppHarness.stack.map { it.activity.javaClass.simpleName })
    }

    @Test fun loggedInUserGoesHome() {
        // launch = false prepares the app without starting it, so the user and prefs below are in
        // place before launch().
        AppHarness.start(launch = false)
        User.save(User(firstName = "Ann", lastName = "Lee", email = "ann@example.com", password = "", isOnboardingComplete = true))
        saveUserEmail("ann@example.com")
        saveUserMovedToHomeScreen()
        assertTrue(AppHarness.launch() is HomeActivity)
        val screen = AppHarness.screen() // the location-permission dialog stands over the tabs
        // A tab counts only if the screen dump lists its id in the tappable form "#id [tap]".
        listOf("dashboard_tab", "activities_tab", "skin_advice_tab", "profile_tab").forEach { assertTrue(it, "#$it [tap]" in screen) }
    }
}
