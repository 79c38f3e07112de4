/*
 * Entry activity that records the launch, starts crash and analytics reporting and requests
 * seasonal and sunscreen data. On first creation it shows the home fragment. Home callbacks open
 * signup or login as back-stacked fragments, create a guest, or route a returning user by
 * onboarding state. The routes that open another screen start an activity and finish this one, so
 * Back does not return here.
 */
package us.ixdelin.uvsense.controllers.landingPages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import kotlin.Pair
import org.jetbrains.anko.internals.AnkoInternals
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.apis.azureApi.SeasonalDailyHelper
import us.ixdelin.uvsense.apis.azureApi.SunscreenHelper
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.controllers.localeSelection.LocaleSelectionActivity
import us.ixdelin.uvsense.controllers.main.HomeActivity
import us.ixdelin.uvsense.controllers.onboarding.OnboardingCompleteActivity
import us.ixdelin.uvsense.controllers.welcome.WelcomeActivity
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.APP_CENTER_TOKEN
import us.ixdelin.uvsense.utils.getUserEmail
import us.ixdelin.uvsense.utils.hasUserMovedToHomeScreen
import us.ixdelin.uvsense.utils.saveUserEmail

class LandingActivity :
        LocationPermissionBaseActivity(),
        HomeScreenFragment.HomeScreenFragmentInteractionListener,
        SignupFragment.SignupFragmentInteractionListener,
        LoginFragment.LoginFragmentInteractionListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Flag set on the application object at every creation, before the reporting SDK starts.
        UVPApp.appLaunched = true

        // Starts the reporting SDK with the token constant and the analytics and crash modules;
        // this runs again when the activity is recreated.
        AppCenter.start(getApplication(), APP_CENTER_TOKEN, Analytics::class.java, Crashes::class.java)

        if (savedInstanceState == null) {
            showHomeScreenFragment()
        }

        // These two calls run on every creation, including after recreation, unlike the fragment
        // step above.
        SeasonalDailyHelper.ensureDailySeasonalData(false)
        SunscreenHelper.ensureSunscreenData(false)
    }

    private fun showHomeScreenFragment() {
        addFragment(HomeScreenFragment.newInstance())
    }

    /**
     * Signup and login go on the back stack, so Back pops them and reveals the home fragment
     * underneath.
     */
    private fun showSignUpFragment() {
        addFragment(SignupFragment.newInstance(), true)
    }

    private fun showLoginFragment() {
        addFragment(LoginFragment.newInstance(), true)
    }

    private fun showWelcomeScreen(firstName: String) {
        startActivity(WelcomeActivity.getIntent(this, firstName))
        finish()
    }

    /**
     * Starts LocaleSelectionActivity with a null argument and finishes; no fragment is added.
     */
    private fun showCountrySelectionFragment() {
        startActivity(LocaleSelectionActivity.getIntent(this, null))
        finish()
    }

    private fun addFragment(fragment: Fragment, addToBackStack: Boolean = false) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(android.R.id.content, fragment)
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.tag)
        }
        fragmentTransaction.commit()
    }

    ///
    /// HomeScreen
    ///
    override fun onSignupBtnClickInHome() {
        showSignUpFragment()
    }

    override fun onLoginBtnClickInHome() {
        showLoginFragment()
    }

    /**
     * Looks up the user by the saved email. If onboarding is complete and the user has sensors or
     * has already reached home, HomeActivity opens. If onboarding is complete but neither holds,
     * OnboardingCompleteActivity opens. If onboarding is not complete, the welcome screen opens
     * with the first name.
     */
    override fun alreadyLoggedIn() {
        val user = User.findWith(getUserEmail())
        if (user.isOnboardingComplete) {
            if (!user.sensors.isEmpty() || hasUserMovedToHomeScreen()) {
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            } else {
                // An empty pair array, so the intent carries no extras.
                startActivity(AnkoInternals.createIntent(this, OnboardingCompleteActivity::class.java, arrayOf<Pair<String, Any?>>()))
                finish()
            }
        } else {
            showWelcomeScreen(user.firstName)
        }
    }

    override fun onDoItLatterBtnClickInHome() {
        // The welcome screen opens with an empty name only once createGuestUser invokes its
        // callback.
        User.createGuestUser {
            showWelcomeScreen("")
        }
    }

    ///
    /// LocaleSelection
    ///
    override fun goToCountrySelectionScreen() {
        showCountrySelectionFragment()
    }

    ///
    /// Signup
    ///
    override fun onLoginBtnClickInSignup() {
        showLoginFragment()
    }

    override fun onSubmitBtnClickInSignup(user: User) {
        // Saves the passed object itself, unlike the guest screen, which copies fields onto the
        // default user.
        User.save(user)
        saveUserEmail(user.email)
        showWelcomeScreen(user.firstName)
    }

    override fun onBackClickInSignup() {

    }

    ///
    /// Login
    ///
    override fun onSignupBtnClickInLogin() {
        showSignUpFragment()
    }

    override fun onSubmitBtnClickInLogin() {
        // The login fragment passes no user, so the default user decides the route.
        completeLoginWithSuccess(User.getDefault())
    }

    override fun onBackClickinLogin() {

    }

    ///
    /// Helpers
    ///
    private fun completeLoginWithSuccess(user: User) {
        if (user.isOnboardingComplete) {
            startActivity(Intent(this, HomeActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            })
            finish()
        } else {
            showWelcomeScreen(user.firstName)
        }
    }

    override fun canShowFullScreenNotification(): Boolean {
        // False here, while the guest signup screen returns true.
        return false
    }

    override fun resetAllText() {

    }
}
