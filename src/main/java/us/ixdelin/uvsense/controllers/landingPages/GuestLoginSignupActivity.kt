/*
 * Hosts either the signup or the login fragment, chosen by a boolean extra that getIntent writes
 * and onCreate reads. The fragments report clicks back through their listener interfaces. Signup
 * copies the entered fields onto the default user and saves it, then stores the email, starts a
 * background sync and opens onboarding. Login starts the same sync and finishes with RESULT_OK, so
 * the activity that started it can react.
 */
package us.ixdelin.uvsense.controllers.landingPages

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.vicpin.krealmextensions.save
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.internals.AnkoInternals
import us.ixdelin.uvsense.apis.SyncUser
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.controllers.onboarding.OnboardingActivity
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.saveUserEmail

class GuestLoginSignupActivity :
        LocationPermissionBaseActivity(),
        SignupFragment.SignupFragmentInteractionListener,
        LoginFragment.LoginFragmentInteractionListener {

    companion object {
        /**
         * Extra key shared by getIntent and onCreate; a missing value is read as false, which
         * shows signup.
         */
        private const val CODE_IS_LOGIN: String = "is_login"
        fun getIntent(context: Context,
                      isLogin: Boolean): Intent {
            return AnkoInternals.createIntent(context, GuestLoginSignupActivity::class.java,

                    arrayOf(CODE_IS_LOGIN to isLogin))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation; after recreation the fragment manager restores the fragment that
        // was showing, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            if (intent.extras.getBoolean(CODE_IS_LOGIN, false))
                showLoginFragment()
            else
                showSignUpFragment()
        }
    }

    private fun showSignUpFragment() {
        addFragment(SignupFragment.newInstance())
    }

    private fun showLoginFragment() {
        addFragment(LoginFragment.newInstance())
    }

    /**
     * Fragments go straight into the window content view; both callers here use the default false,
     * so each switch adds a fragment on top and Back finishes the activity.
     */
    private fun addFragment(fragment: Fragment, addToBackStack: Boolean = false) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(android.R.id.content, fragment)
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.tag)
        }
        fragmentTransaction.commit()
    }

    override fun onBackClickInSignup() {
        finish()
    }

    override fun onLoginBtnClickInSignup() {
        showLoginFragment()
    }

    /**
     * Copies only the listed fields onto the object from User.getDefault(), so any other field
     * keeps the value that object already had.
     */
    override fun onSubmitBtnClickInSignup(user: User) {
        val u = User.getDefault()
        u.firstName = user.firstName
        u.lastName = user.lastName
        u.email = user.email
        u.password = user.password
        u.promotionNotification = user.promotionNotification
        u.gender = user.gender
        u.birthday = user.birthday
        u.isOnboardingComplete = user.isOnboardingComplete
        u.save()
        // Stored so later lookups by email, such as the landing screen's getUserEmail, find this
        // user.
        saveUserEmail(user.email)

        // Runs on a background thread and every callback is empty, so onboarding opens without
        // waiting for the sync or checking its result.
        doAsync {
            SyncUser.startSync(
                    { },
                    { _, _ -> },
                    { _, _ -> },
                    { })
        }

        startActivity(OnboardingActivity.getIntent(this, 0, 1))
    }

    override fun onBackClickinLogin() {
        finish()
    }

    override fun onSignupBtnClickInLogin() {
        showSignUpFragment()
    }

    override fun onSubmitBtnClickInLogin() {
        doAsync {
            SyncUser.startSync(
                    { },
                    { _, _ -> },
                    { _, _ -> },
                    { })
        }

        // Tells a caller that used startActivityForResult that login was submitted; the sync may
        // still be running when this finishes.
        setResult(Activity.RESULT_OK);
        finish()
    }

    override fun canShowFullScreenNotification(): Boolean {
        return true
    }

    override fun resetAllText() {

    }
}
