/*
 * Shows a screen that asks for the user's first name, prefilled from the launching intent. It then
 * stores the entered name on the default User record and moves on to onboarding. onCreate first
 * calls the seasonal and sunscreen data helpers, then adds WelcomeFragment only on a fresh start.
 * WelcomeFragment calls back through gotToOnboardingPage when its get-started control is tapped.
 */
package us.ixdelin.uvsense.controllers.welcome

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.vicpin.krealmextensions.save

import org.jetbrains.anko.internals.AnkoInternals

import us.ixdelin.uvsense.apis.azureApi.SeasonalDailyHelper
import us.ixdelin.uvsense.apis.azureApi.SunscreenHelper
import us.ixdelin.uvsense.controllers.bases.BaseActivity
import us.ixdelin.uvsense.controllers.onboarding.OnboardingActivity
import us.ixdelin.uvsense.models.User

class WelcomeActivity : BaseActivity(), WelcomeFragment.WelcomeFragmentInteractionListener {

    /**
     * Extra key read in onCreate; it must match the literal that getIntent writes.
     */
    private val FIRST_NAME = "first_name"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SeasonalDailyHelper.ensureDailySeasonalData(true)
        SunscreenHelper.ensureSunscreenData(true)

        val firstName = intent.getStringExtra(FIRST_NAME)
        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null)
            addFragment(WelcomeFragment.newInstance(firstName), false)
    }

    private fun addFragment(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        // Places the fragment in the window's root content container, so the activity inflates no
        // layout of its own.
        transaction.add(android.R.id.content, fragment)
        if (addToBackStack)
            transaction.addToBackStack(fragment.tag)
        transaction.commit()
    }

    override fun gotToOnboardingPage(name: String?) {
        User.getDefault().apply {
            // A null name is stored as an empty string before save persists the record.
            firstName = name ?: ""
            save()
        }
        showOnboardingActivity()
    }

    private fun showOnboardingActivity() {
        // Logged-in users get the onboarding intent built with an extra argument, and everyone
        // else gets the default one.
        if (User.isLoggedIn())
            startActivity(OnboardingActivity.getIntent(this, 2))
        else
            startActivity(OnboardingActivity.getIntent(this))
    }

    override fun canShowFullScreenNotification(): Boolean {
        return true
    }

    override fun resetAllText() {

    }

    companion object {
        /**
         * Puts the name under the same "first_name" extra that onCreate reads back.
         */
        fun getIntent(context: Context, firstName: String): Intent {
            return AnkoInternals.createIntent(context, WelcomeActivity::class.java, arrayOf("first_name" to firstName))
        }
    }
}
