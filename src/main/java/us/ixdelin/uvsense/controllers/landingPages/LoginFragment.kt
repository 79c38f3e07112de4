/*
 * Runs the login screen. It checks the email and password, builds a Basic authorization header,
 * calls the login API, stores a local User in Realm, loads the rest of the user's data, and then
 * hands control back to the host activity through LoginFragmentInteractionListener. The same
 * screen can request a password reset email and toggle whether the password is visible. The loader
 * dialog, the cancel flag and the two in-flight calls are shared between the request methods and
 * the loader's close callback. onAttach must find a listener on the host, and onViewCreated
 * records guest status before any login can save a user.
 */
package us.ixdelin.uvsense.controllers.landingPages

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.util.Base64
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.vicpin.krealmextensions.deleteAll
import com.vicpin.krealmextensions.save
import kotlinx.android.synthetic.main.fragment_login.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.uiThread
import retrofit2.Call
import retrofit2.Response
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.analytics.Action
import us.ixdelin.uvsense.analytics.Category
import us.ixdelin.uvsense.analytics.tagEvent
import us.ixdelin.uvsense.apis.BaseCallBack
import us.ixdelin.uvsense.apis.UserNetworkImpl
import us.ixdelin.uvsense.apis.demandwareApi.Customer
import us.ixdelin.uvsense.apis.demandwareApi.DemandwareApiService
import us.ixdelin.uvsense.apis.demandwareApi.ResetPasswordParam
import us.ixdelin.uvsense.apis.demandwareApi.demandwareApiService
import us.ixdelin.uvsense.controllers.bases.BaseDialog
import us.ixdelin.uvsense.controllers.bases.BaseFragment
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.extensions.hideKeyboard
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.Do
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.LoginSignupValidator
import us.ixdelin.uvsense.utils.getLoggedInUser
import us.ixdelin.uvsense.utils.saveUserAuth
import us.ixdelin.uvsense.utils.saveUserEmail
import us.ixdelin.uvsense.views.ErrorDialog

class LoginFragment : BaseFragment() {
    /**
     * Tracks which input type and drawable the password field shows now; each tap on the end
     * drawable flips it.
     */
    private var isPasswordVisible = false
    private var activityInteractionListener: LoginFragmentInteractionListener? = null
    /**
     * Set once in onViewCreated, before login writes a user. It picks the merge branch in
     * saveUserInRealm and is passed to getEntireUserData.
     */
    private var wasUsingAsGuest = false
    /**
     * At most one loader is held; showLoader closes any previous one before opening a new one.
     */
    private var loadingDialog: BaseDialog? = null
    /**
     * Set by a loader close callback. showErrorDialog uses it to suppress exactly one error
     * dialog, then resets it to false.
     */
    private var userCanceledRequest: Boolean = false
    /**
     * Kept so the default loader close callback can cancel the login request in flight.
     */
    private var loginCall: Call<Customer>? = null
    /**
     * Kept so the reset-password loader's close callback can cancel that request.
     */
    private var resetPasswordCall: Call<Any>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read here because a successful login later replaces the stored user, after which the
        // guest state could no longer be seen.
        wasUsingAsGuest = User.isGuestUserLoggedIn()
        setTextsDynamically()
        setListeners()
    }

    private fun setTextsDynamically() {
        // Texts come from the app's language context rather than the fragment's resources, so
        // resetAllTexts can reapply them after the language changes.
        UVPApp.appContext.languageContext.apply {
            loginHeadText.text = getString(R.string.login)
            emailText.hint = getString(R.string.email_text)
            passwordText.hint = getString(R.string.password_text)
            forgotPasswordButton.text = getString(R.string.forgot_password)
            submitButton.text = getString(R.string.submit)
            newUserText.text = getString(R.string.new_user)
            signUpText.text = getString(R.string.sign_up)
            tv_info.text = getString(R.string.home_info_text)
        }
    }

    private fun setListeners() {
        // A tap on the empty background dismisses the soft keyboard.
        view?.setOnClickListener { hideKeyboard() }

        iv_back.setOnClickListener {
            fragmentManager?.popBackStack()
            activityInteractionListener?.onBackClickinLogin()
        }

        signupButton.onClick {
            fragmentManager?.popBackStack()
            activityInteractionListener?.onSignupBtnClickInLogin()
        }

        // Toggles password visibility when the right-hand drawable is tapped
        passwordText.setOnTouchListener({ _, event ->

            val params = passwordText.layoutParams as ViewGroup.MarginLayoutParams

            // Reacts only when the finger is lifted, so a single tap toggles the state once.
            if (event.action == MotionEvent.ACTION_UP) {
                // Index 2 of compoundDrawables is the end (right) drawable. Its width plus the end
                // margin defines the tap zone. For example, a 48 px drawable with a 16 px margin
                // on a 600 px wide field means touches at x ≥ 536 toggle visibility.
                val drawableStartWidth = passwordText.compoundDrawables[2].bounds.width() + params.marginEnd

                if (event.x >= (passwordText.width - drawableStartWidth)) {

                    if (isPasswordVisible) {
                        // Restores masked input. Setting a password input type can switch the
                        // font, so the typeface is copied from emailText to keep both fields
                        // alike.
                        passwordText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        passwordText.typeface = emailText.typeface
                        passwordText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_off_black, 0)
                        isPasswordVisible = false

                    } else {

                        // Plain text input shows the password unmasked.
                        passwordText.inputType = InputType.TYPE_CLASS_TEXT
                        passwordText.typeface = emailText.typeface
                        passwordText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_on_black, 0)
                        isPasswordVisible = true
                    }
                    // Puts the cursor back at the end of the text after the input type changes; an
                    // empty or null text gives position 0.
                    passwordText.setSelection(passwordText.text?.length ?: 0)
                }
            }
            // Returns false so the EditText still handles the touch itself, for focus and cursor
            // placement.
            return@setOnTouchListener false
        })

        submitButton.setOnClickListener {
            hideKeyboard()
            // Both validators always run, because `and` does not short-circuit. This lets both
            // error labels update on the same tap.
            val emailVerified = LoginSignupValidator.validateEmail(emailText, emailErrorText)
            val passwordVerified = LoginSignupValidator.validatePassword(passwordText, passwordErrorText)
            if (emailVerified and passwordVerified) proceedWithLogin()
        }

        forgotPasswordButton.setOnClickListener {
            hideKeyboard()
            // A reset needs only a valid email, so the password field is not checked.
            if (LoginSignupValidator.validateEmail(emailText, emailErrorText)) proceedWithResetPassword()
        }

    }

    private fun proceedWithResetPassword() {
        // Overrides the default close action so that closing this loader cancels the reset call,
        // not the login call.
        showLoader(getString(R.string.resetting_password)) {
            userCanceledRequest = true
            resetPasswordCall?.cancel()
        }
        val email = emailText.text.toString()

        val param = ResetPasswordParam(email, "email")

        // The call is created and enqueued off the main thread. Every result path switches back
        // with uiThread before touching views or dialogs.
        doAsync {
            resetPasswordCall = demandwareApiService.resetPassword(body = param).apply {
                enqueue(object : BaseCallBack<Any>() {

                    // BaseCallBack needs the host activity.
                    override fun getActivity() = activity!!

                    override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                        // Only a successful HTTP response counts as success. Any other response
                        // shows the failure message without the error title.
                        if (response != null && response.isSuccessful) {

                            uiThread {
                                hideLoader()
                                // Waits 200 ms after closing the loader before opening the next
                                // dialog.
                                Do.after(200) {
                                    val title = getString(R.string.reset_password_title)
                                    val msg = getString(R.string.password_reset_success_msg, email)
                                    // The success dialog bypasses showErrorDialog, so it appears
                                    // even if userCanceledRequest is set.
                                    showInfoDialog(title, msg) {
                                        emailText.requestFocus()
                                    }
                                }
                            }
                        } else {

                            uiThread {
                                hideLoader()
                                Do.after(200) {
                                    val msg = getString(R.string.password_reset_failure_msg)
                                    showErrorDialog(msg, {
                                        emailText.requestFocus()
                                    })
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<Any>?, t: Throwable?) {
                        // The base class runs first and may handle the failure itself. It reports
                        // this through isFailureHandled, and the dialog is shown only when the
                        // failure was not handled.
                        super.onFailure(call, t)

                        uiThread {
                            hideLoader()
                            if (isFailureHandled.not()) {
                                Do.after(200) {
                                    val msg = getString(R.string.password_reset_failure_msg)
                                    val errorTitle = getString(R.string.error_title)
                                    showErrorDialog(msg, {
                                        emailText.requestFocus()
                                    }, errorTitle)
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    private fun proceedWithLogin() {

        showLoader()

        val email = emailText.text.toString()
        val password = passwordText.text.toString()

        val authorizationText = ("Basic " + Base64.encodeToString("$email:$password".toByteArray(), Base64.NO_WRAP)).trim()

        //save auth token for further use
        saveUserAuth(authorizationText)

        doAsync {
            val context = activity!!
            // The second lambda runs on login success and the third on login error. The error
            // lambda's errorTitle is ignored here.
            loginCall = DemandwareApiService.loginUser(context, authorizationText, {
                // The local user is written before the full data fetch, so the fetch runs with a
                // stored user present.
                saveUserInRealm(email)

                val api = UserNetworkImpl(activity)
                api.getEntireUserData(wasUsingAsGuest,
                        {
                            tagEvent(Category.LOG_IN, Action.REGULAR, "successful")
                            uiThread {
                                hideLoader()
                                activityInteractionListener?.onSubmitBtnClickInLogin()
                            }
                        },
                        { msg, alreadyHandled ->
                            User().deleteAll()
                            Log.e("LoginFragment", "errorMsg: $msg")
                            // Callbacks may arrive off the main thread, so the error handling that
                            // touches UI is posted to the UI thread.
                            activity!!.runOnUiThread {
                                onLoginError(msg, alreadyHandled)
                            }
                        })

            }, { errorMsg, errorTitle, isHandled ->

                activity!!.runOnUiThread {
                    onLoginError(errorMsg, isHandled)
                }
            })
        }

    }

    private fun saveUserInRealm(email: String) {

        val user = getLoggedInUser()

        // There are three cases. A former guest starts from User.getDefault(): it is merged with
        // the server customer if one exists, otherwise filled with placeholder names. A non-guest
        // with a customer gets a converted User. Otherwise a new placeholder User is built.
        // Placeholder users always carry an empty password.
        val realmUser = when {
            wasUsingAsGuest -> {

                val tempUser = User.getDefault()

                if (user != null) Customer.mergeCustomerAndUser(user, tempUser)
                else tempUser.apply {
                    firstName = "Default"
                    lastName = "Name"
                    this.email = email
                    password = ""
                }
            }
            user != null -> Customer.customerToUser(user)
            else -> {
                User(
                        firstName = "Default",
                        lastName = "Name",
                        email = email,
                        password = ""
                )
            }
        }

        // The email is stored separately in every branch.
        saveUserEmail(email)

        realmUser.save()
    }

    private fun onLoginError(errorMsg: String, isHandled: Boolean) {
        // The error event is tagged even when the dialog is suppressed.
        tagEvent(Category.LOG_IN, Action.REGULAR, "error")
        hideLoader()
        if (isHandled.not()) {
            Do.after(200) {
                showErrorDialog(errorMsg, {
                    emailText.requestFocus()
                })
            }
        }
    }

    private fun showLoader(msg: String = getString(R.string.logging_in),
                           onLoaderClose: () -> Unit = {
                               userCanceledRequest = true
                               loginCall?.cancel()
                           }) {
        loadingDialog?.let { closeDialog(it) }
        // Requires the host to be a LocationPermissionBaseActivity; any other host throws a
        // ClassCastException here.
        loadingDialog = (activity as LocationPermissionBaseActivity).openLoadingDialog(msg, false, onLoaderClose)
    }

    private fun hideLoader() {
        // Does nothing when the fragment is detached or the activity is finishing. The dialog is
        // closed only if it is still added.
        if (activity != null && !activity!!.isFinishing) {
            loadingDialog?.let {
                if (it.isAdded) closeDialog(it)
            }
        }
    }

    private fun showErrorDialog(errorMsg: String,
                                onPositiveButtonClick: (() -> Unit)?,
                                errorTitle: String = getString(R.string.error_title)) {
        // A cancel by the user swallows only the next error dialog; the flag is cleared so later
        // errors show again.
        if (userCanceledRequest.not()) {
            activityInteractionListener?.openErrorDialog(errorTitle,
                    errorMsg,
                    getString(R.string.ok),
                    null, object : ErrorDialog.Callback {
                        override fun onPositiveButtonClick() {
                            onPositiveButtonClick?.invoke()
                        }

                        override fun onNegativeButtonClick() {}
                    })
        } else {
            userCanceledRequest = false
        }
    }

    private fun showInfoDialog(infoTitle: String = getString(R.string.info_title),
                               infoMsg: String,
                               onPositiveButtonClick: () -> Unit) {
        // Reuses the host's error dialog with an info title and no negative button.
        activityInteractionListener?.openErrorDialog(
                infoTitle,
                infoMsg,
                getString(R.string.ok),
                null, object : ErrorDialog.Callback {
            override fun onPositiveButtonClick() {
                onPositiveButtonClick()
            }

            override fun onNegativeButtonClick() {}
        })
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must implement the listener, or attaching throws at once.
        if (context is LoginFragmentInteractionListener) {
            this.activityInteractionListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so callbacks that arrive after detach reach no host; every use goes through
        // `?.`.
        activityInteractionListener = null
    }

    /**
     * The host activity implements these methods to handle navigation out of the login screen and
     * to show dialogs on its behalf.
     */
    interface LoginFragmentInteractionListener {
        fun onSignupBtnClickInLogin()
        fun onBackClickinLogin()
        fun openErrorDialog(title: String, msg: String, positive_btn_txt: String, negative_btn_txt: String?, listener: ErrorDialog.Callback)
        fun onSubmitBtnClickInLogin()
    }

    companion object {
        @JvmStatic
        fun newInstance() = LoginFragment()
    }

    /**
     * Reapplies the localized texts, for example after the app language changes.
     */
    override fun resetAllTexts() {
        setTextsDynamically()
    }
}
