/*
 * Runs the sign-up screen: it fills localized labels and a terms/privacy line with two tappable
 * links, checks the four input fields, and registers the customer in two chained network steps. On
 * submit, proceedWithSignUp shows a cancellable loader, gets a guest token through
 * DemandwareApiService.authenticateGuest, then enqueues the register call with that token. On
 * success it stores the auth header, the customer and a local User, creates the user profile, and
 * hands the User to the host activity through SignupFragmentInteractionListener. Cancelling the
 * loader sets userCanceledRequest and cancels whichever Call exists; the flag is also rechecked
 * once each Call is stored, and showErrorDialog uses it to suppress error dialogs.
 */
package us.ixdelin.uvsense.controllers.landingPages

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Base64
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.ViewGroup
import android.widget.ImageView

import com.vicpin.krealmextensions.queryFirst

import kotlin.jvm.JvmStatic

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.textColor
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
import us.ixdelin.uvsense.apis.demandwareApi.CustomerLoginBody
import us.ixdelin.uvsense.apis.demandwareApi.CustomerLoginData
import us.ixdelin.uvsense.apis.demandwareApi.Customer
import us.ixdelin.uvsense.apis.demandwareApi.DemandwareApiService
import us.ixdelin.uvsense.apis.demandwareApi.demandwareErrorFrom
import us.ixdelin.uvsense.apis.demandwareApi.Guest
import us.ixdelin.uvsense.apis.demandwareApi.demandwareApiService
import us.ixdelin.uvsense.controllers.about.BrowserActivity
import us.ixdelin.uvsense.controllers.bases.BaseDialog
import us.ixdelin.uvsense.controllers.bases.BaseFragment
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.extensions.hideKeyboard
import us.ixdelin.uvsense.extensions.showKeyboard
import us.ixdelin.uvsense.models.AboutSecondaryData
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.Do
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.LoginSignupValidator
import us.ixdelin.uvsense.utils.saveDemandWareToken
import us.ixdelin.uvsense.utils.saveLoggedInUser
import us.ixdelin.uvsense.utils.saveUserAuth
import us.ixdelin.uvsense.views.CustomFontButton
import us.ixdelin.uvsense.views.CustomFontEditText
import us.ixdelin.uvsense.views.CustomFontTextView
import us.ixdelin.uvsense.views.ErrorDialog

/**
 * The host activity must implement SignupFragmentInteractionListener, or onAttach throws; all
 * navigation and error dialogs go through that listener.
 */
class SignupFragment : BaseFragment() {

    /**
     * Set in onAttach and cleared in onDetach, so callbacks that arrive after detach find it null
     * and their safe calls do nothing.
     */
    private var activityInteractionListener: SignupFragmentInteractionListener? = null
    /**
     * Tracks whether the password field currently shows plain text; flipped only by taps on the
     * field's right-hand drawable.
     */
    private var isPasswordVisible = false
    /**
     * Mirrors the terms/privacy tick; when it is false the submit button is disabled through
     * toggleSubmitButtonState.
     */
    private var isPrivacyPolicySelected = true
    /**
     * Sent as promotionNotification on the stored User and, when true at submit time, triggers the
     * newsletter analytics event.
     */
    private var isPromotionsSelected = true

    /**
     * Loader shown during sign-up; showLoader closes any earlier one first, so at most one is
     * tracked here.
     */
    private var loadingDialog: BaseDialog? = null
    @Volatile
    private var userCanceledRequest = false

    /**
     * Held so onLoaderCancel can cancel the token request while it is still in flight.
     */
    private var authenticateCall: Call<Guest>? = null
    /**
     * Held so onLoaderCancel can cancel the register request; assigned only after the token step
     * succeeds.
     */
    private var signupCall: Call<Customer>? = null

    companion object {
        @JvmStatic
        fun newInstance(): SignupFragment = SignupFragment()
    }


    /**
     * Only inflates the layout; views are filled and wired in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_signup, container, false)
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement the listener interface.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is SignupFragment.SignupFragmentInteractionListener) {
            activityInteractionListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        activityInteractionListener = null
    }

    /**
     * setupViews must run before setListeners, and both need the view that now exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setListeners()
    }

    private fun setupViews() {
        setTextsDynamically()
    }

    /**
     * Reads strings from UVPApp's languageContext rather than the fragment's own resources, so
     * resetAllTexts can call this again after the app language changes.
     */
    private fun setTextsDynamically() {
        val context = UVPApp.appContext.languageContext
        (view!!.findViewById(R.id.signUpHeadText) as CustomFontTextView).text = context.getString(R.string.sign_up)
        (view!!.findViewById(R.id.firstNameText) as CustomFontEditText).hint = context.getString(R.string.first_name_text)
        (view!!.findViewById(R.id.lastNameText) as CustomFontEditText).hint = context.getString(R.string.last_name_text)
        (view!!.findViewById(R.id.emailText) as CustomFontEditText).hint = context.getString(R.string.email_text)
        (view!!.findViewById(R.id.passwordText) as CustomFontEditText).hint = context.getString(R.string.password_text)
        (view!!.findViewById(R.id.promotionsCheck) as CustomFontTextView).text = context.getString(R.string.promotions_text)


        // The full sentence plus the link texts found inside it; each link text must occur in
        // privacyTextFull, since indexOf returns -1 otherwise and setSpan does not accept a
        // negative start.
        val privacyTextFull = context.getString(R.string.privacy_text)
        val privacyTextTos = context.getString(R.string.privacy_text_link_one)
        val privacyTextAnd = context.getString(R.string.privacy_text_link_two)
        val privacyTextPolicy = context.getString(R.string.privacy_text_link_three)


        val spannableString = SpannableString(privacyTextFull)

        (view!!.findViewById(R.id.privacyPolicyCheck) as CustomFontTextView).movementMethod = LinkMovementMethod.getInstance()
        val clickableSpanTos = getClickableSpan(privacyTextTos, AboutSecondaryData.TOS.url)
        spannableString.setSpan(clickableSpanTos, privacyTextFull.indexOf(privacyTextTos), privacyTextFull.indexOf(privacyTextTos) + privacyTextTos.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val clickableSpanPrivacy = getClickableSpan(privacyTextPolicy, context.getString(R.string.privacy_policy_url))
        spannableString.setSpan(clickableSpanPrivacy, privacyTextFull.indexOf(privacyTextPolicy), privacyTextFull.indexOf(privacyTextPolicy) + privacyTextPolicy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        (view!!.findViewById(R.id.privacyPolicyCheck) as CustomFontTextView).highlightColor = Color.TRANSPARENT

        (view!!.findViewById(R.id.privacyPolicyCheck) as CustomFontTextView).text = spannableString


    }

    /**
     * Wires every tap on the screen; each handler looks views up again through view!!, so it must
     * only fire while the view exists.
     */
    private fun setListeners() {
        view?.setOnClickListener {
            hideKeyboard()
        }

        (view!!.findViewById(R.id.iv_back) as ImageView).setOnClickListener {
            fragmentManager?.popBackStack()
            activityInteractionListener?.onBackClickInSignup()
        }

        (view!!.findViewById(R.id.loginButton) as CustomFontTextView).setOnClickListener {
            fragmentManager?.popBackStack()
            activityInteractionListener?.onLoginBtnClickInSignup()
        }

        (view!!.findViewById(R.id.submitButton) as CustomFontButton).setOnClickListener {
            // All four validators run before the combined check, so every invalid field shows its
            // own error text at once.
            val isFirstNameValid = LoginSignupValidator.validateFirstName(view!!.findViewById(R.id.firstNameText) as CustomFontEditText, view!!.findViewById(R.id.firstNameErrorText) as CustomFontTextView)
            val isLastNameValid = LoginSignupValidator.validateLastName(view!!.findViewById(R.id.lastNameText) as CustomFontEditText, view!!.findViewById(R.id.lastNameErrorText) as CustomFontTextView)
            val isEmailValid = LoginSignupValidator.validateEmail(view!!.findViewById(R.id.emailText) as CustomFontEditText, view!!.findViewById(R.id.emailErrorText) as CustomFontTextView)
            val isPasswordValid = LoginSignupValidator.validatePassword(view!!.findViewById(R.id.passwordText) as CustomFontEditText, view!!.findViewById(R.id.passwordErrorText) as CustomFontTextView)


            // Uses non-short-circuit and, so no validator is skipped; sign-up starts only when all
            // four pass.
            if (isFirstNameValid and isLastNameValid and isEmailValid and isPasswordValid) {
                proceedWithSignUp()
            }
        }

        // Toggles the checkbox when the left drawable is tapped
        (view!!.findViewById(R.id.privacyPolicyCheck) as CustomFontTextView).setOnTouchListener(OnTouchListener { _, event ->
            var handled = false
            (view!!.findViewById(R.id.privacyPolicyCheck) as CustomFontTextView).let {
                // A tap counts as hitting the tick only if it lands within the left drawable's
                // width plus the view's start margin. For example, a 48 px drawable and a 16 px
                // margin make taps at x ≤ 64 toggle it.
                val lp = it.layoutParams as ViewGroup.MarginLayoutParams

                if (event.action == MotionEvent.ACTION_UP) {
                    if (event.x <= it.compoundDrawables[0].bounds.width() + lp.marginStart) {
                        if (isPrivacyPolicySelected) {
                            isPrivacyPolicySelected = false
                            it.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tick_hollow, 0, 0, 0)
                            toggleSubmitButtonState(false)
                        } else {
                            isPrivacyPolicySelected = true
                            it.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tick_black, 0, 0, 0)
                            toggleSubmitButtonState(true)

                        }

                        // Returns true only for taps on the tick; other taps fall through so
                        // LinkMovementMethod can still open the two links.
                        handled = true
                    }
                }
            }
            handled
        })

        (view!!.findViewById(R.id.promotionsCheck) as CustomFontTextView).setOnTouchListener(OnTouchListener { _, event ->
            (view!!.findViewById(R.id.promotionsCheck) as CustomFontTextView).let {
                val lp = it.layoutParams as ViewGroup.MarginLayoutParams

                if (event.action == MotionEvent.ACTION_UP) {
                    // Same left-drawable hit test as the privacy tick, but this only flips the
                    // flag and icon and never changes the submit button.
                    if (event.x <= it.compoundDrawables[0].bounds.width() + lp.marginStart) {
                        if (isPromotionsSelected) {
                            isPromotionsSelected = false
                            it.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tick_hollow, 0, 0, 0)

                        } else {
                            isPromotionsSelected = true
                            it.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tick_black, 0, 0, 0)
                        }
                    }
                }
            }
            // Always consumes the event, so this text view gets no other touch handling.
            true
        })


        // Shows or hides the password when the right drawable is tapped
        (view!!.findViewById(R.id.passwordText) as CustomFontEditText).setOnTouchListener(OnTouchListener { _, event ->
            (view!!.findViewById(R.id.passwordText) as CustomFontEditText).let {
                val lp = it.layoutParams as ViewGroup.MarginLayoutParams
                if (event.action == MotionEvent.ACTION_UP) {
                    // The hit zone is measured from the right edge. For example, with a 600 px
                    // field, a 48 px drawable and a 16 px end margin, taps at x ≥ 536 toggle
                    // visibility.
                    if (event.x >= it.width - (it.compoundDrawables[2].bounds.width() + lp.marginEnd)) {
                        if (isPasswordVisible) {
                            it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                            it.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_off_black, 0)
                            isPasswordVisible = false
                        } else {
                            it.inputType = InputType.TYPE_CLASS_TEXT
                            // Switching to plain text can change the typeface, so the email
                            // field's typeface is copied to keep the fonts matching.
                            it.typeface = (view!!.findViewById(R.id.emailText) as CustomFontEditText).typeface
                            it.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_on_black, 0)
                            isPasswordVisible = true
                        }

                        // Changing inputType can move the cursor, so it is put back at the end of
                        // the text, or at 0 when the text is null.
                        it.setSelection(it.text?.length ?: 0)
                    }
                }
            }
            // Returns false so the EditText still handles the touch itself, for focus and cursor
            // placement.
            false
        })


    }

    /**
     * Enabled uses colorPrimaryDark with white text; disabled uses grey with black text.
     */
    private fun toggleSubmitButtonState(state: Boolean) {
        (view!!.findViewById(R.id.submitButton) as CustomFontButton).let {

            it.isEnabled = state
            if (state) {
                it.backgroundColor = resources.getColor(R.color.colorPrimaryDark, null)
                it.textColor = Color.WHITE
            } else {
                it.backgroundColor = resources.getColor(R.color.grey, null)
                it.textColor = Color.BLACK
            }

        }
    }

    /**
     * Resets the cancel flag before a new attempt, so a cancellation from an earlier attempt does
     * not cancel or silence this one.
     */
    private fun proceedWithSignUp() {
        userCanceledRequest = false
        showLoader()
        // Field values are read here on the UI thread, before doAsync, because the background
        // block must not touch views.
        val firstNameText = (view!!.findViewById(R.id.firstNameText) as CustomFontEditText).text.toString()
        val lastNameText = (view!!.findViewById(R.id.lastNameText) as CustomFontEditText).text.toString()
        val emailText = (view!!.findViewById(R.id.emailText) as CustomFontEditText).text.toString()
        val passwordText = (view!!.findViewById(R.id.passwordText) as CustomFontEditText).text.toString()
        if (isPromotionsSelected) {
            tagEvent(Category.REGISTRATION, Action.NEWSLETTER, "account creation")
        }
        doAsync {
            val requestBody = CustomerLoginBody(passwordText, CustomerLoginData(emailText, emailText, lastNameText, firstNameText))
            val unknownErrorMsg = UVPApp.appContext.languageContext.getString(R.string.unkonown_error_generic_msg)
            val userAuth = "Basic ${Base64.encodeToString("$emailText:$passwordText".toByteArray(), Base64.NO_WRAP)}"
            saveUserAuth(userAuth.trim())

            // Step one of two: the guest token from authenticateGuest is passed into the register
            // request inside onSuccess, so registration never starts without a token.
            authenticateCall = DemandwareApiService.authenticateGuest(activity!!, onSuccess = { token ->

                val call = demandwareApiService.register(token, loginBody = requestBody)

                call.enqueue(object : BaseCallBack<Customer>() {
                    override fun getActivity(): Activity {
                        return this@SignupFragment.activity!!
                    }

                    override fun onResponse(call: Call<Customer>?, response: Response<Customer>?) {
                        if (response != null) {
                            when {
                                response.isSuccessful && response.body() != null -> {
                                    val customer = response.body()!!
                                    tagEvent(Category.REGISTRATION, Action.REGULAR, "successful")

                                    // The Authorization response header is stored as the session
                                    // token; if it is missing, only a log entry is written and
                                    // sign-up still continues.
                                    val uvpToken = response.headers().get("Authorization")
                                    if (uvpToken != null) {
                                        saveDemandWareToken(uvpToken)
                                    } else {
                                        Log.e("LoginFragment", "Did not receive auth token")
                                    }

                                    saveLoggedInUser(customer)

                                    // Updates the first stored User if one exists, otherwise
                                    // builds a new one; the password is kept only as
                                    // User.passwordHash of email and password.
                                    val user = User().queryFirst()?.apply {
                                        this.firstName = firstNameText
                                        this.lastName = lastNameText
                                        this.email = emailText
                                        this.password = User.passwordHash(emailText, passwordText)
                                        this.promotionNotification = isPromotionsSelected

                                    } ?: User(
                                            firstName = firstNameText,
                                            lastName = lastNameText,
                                            email = emailText,
                                            password = User.passwordHash(emailText, passwordText),
                                            promotionNotification = isPromotionsSelected)

                                    // Both the success and the failure of profile creation
                                    // complete sign-up, so a failed profile call does not block
                                    // the user.
                                    UserNetworkImpl(null).createUserProfile(user, onSuccess = {
                                        uiThread {
                                            completeSignup(user)
                                        }
                                    }, onFailure = { _, _ ->
                                        uiThread {
                                            completeSignup(user)
                                        }
                                    })

                                }

                                // Shows the server's fault message if demandwareErrorFrom can
                                // parse one, otherwise the generic unknown-error text.
                                response.errorBody() != null -> {
                                    tagEvent(Category.REGISTRATION, Action.REGULAR, "error")
                                    val errorBody = response.errorBody()!!
                                    val error = demandwareErrorFrom(errorBody.string())

                                    uiThread {
                                        hideLoader()
                                        // The dialog is deferred through Do.after(200) so it opens
                                        // after the loader has been asked to close.
                                        Do.after(200) {
                                            showErrorDialog(error?.fault?.message ?: unknownErrorMsg)
                                        }
                                    }

                                }

                                else -> {
                                    tagEvent(Category.REGISTRATION, Action.REGULAR, "error")
                                    uiThread {
                                        hideLoader()
                                        Do.after(200) {
                                            showErrorDialog(unknownErrorMsg)
                                        }
                                    }
                                }
                            }
                        } else {
                            // A null response is treated like an empty error, with the generic
                            // message.
                            tagEvent(Category.REGISTRATION, Action.REGULAR, "error")
                            uiThread {
                                hideLoader()
                                Do.after(200) {
                                    showErrorDialog(unknownErrorMsg)
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<Customer>?, t: Throwable?) {
                        // super.onFailure runs first; the dialog is skipped when the base callback
                        // reports isFailureHandled.
                        super.onFailure(call, t)
                        tagEvent(Category.REGISTRATION, Action.REGULAR, "error")
                        uiThread {
                            hideLoader()
                            // Uses the throwable's localized message when there is one, otherwise
                            // the generic text, always with the error title.
                            if (isFailureHandled.not()) {
                                Do.after(200) {
                                    showErrorDialog(t?.localizedMessage
                                            ?: unknownErrorMsg, UVPApp.appContext.languageContext.getString(R.string.error_title))
                                }
                            }
                        }
                    }
                })

                signupCall = call
                if (userCanceledRequest) call.cancel()

            }, onError = { errorMsg: String, errorTitle: String, errorHandledByUtil: Boolean ->
                uiThread {
                    hideLoader()
                    // When the utility has already reported the token error itself, only the
                    // loader is hidden.
                    if (errorHandledByUtil.not()) {
                        Do.after(200) { showErrorDialog(errorMsg, errorTitle) }
                    }
                }
            })
            // Covers a cancel that happened while authenticateGuest was running, before
            // authenticateCall was assigned; the same check after signupCall = call covers the
            // register step.
            if (userCanceledRequest) authenticateCall?.cancel()
        }
    }

    /**
     * Reached only through uiThread after register succeeds; it closes the loader, pops this
     * fragment and passes the User to the activity.
     */
    internal fun completeSignup(user: User) {
        hideLoader()
        fragmentManager?.popBackStack()
        activityInteractionListener?.onSubmitBtnClickInSignup(user)
    }

    /**
     * Runs from the loader's cancel action; cancelling a Call that is still null is skipped by the
     * safe calls.
     */
    private fun onLoaderCancel() {
        userCanceledRequest = true
        authenticateCall?.cancel()
        signupCall?.cancel()
    }

    /**
     * Casts the activity to LocationPermissionBaseActivity, so the host must be that type for the
     * loader to open.
     */
    private fun showLoader() {
        loadingDialog?.let {
            closeDialog(it)
        }
        loadingDialog = (activity as LocationPermissionBaseActivity).openLoadingDialog(getString(R.string.signing_up), false, { onLoaderCancel() })
    }

    /**
     * Does nothing when the activity is gone or finishing, and closes the dialog only while it is
     * added.
     */
    internal fun hideLoader() {
        val activity = activity
        if (activity == null || activity.isFinishing) return

        loadingDialog?.let {
            if (it.isAdded) {
                closeDialog(it)
            }
        }
    }

    /**
     * After a user cancel, the first error that arrives only clears the flag instead of showing a
     * dialog. Pressing OK refocuses the email field after a short delay.
     */
    internal fun showErrorDialog(errorMsg: String, errorTitle: String = UVPApp.appContext.languageContext.getString(R.string.error_title)) {
        if (userCanceledRequest.not()) {
            activityInteractionListener?.openErrorDialog(errorTitle, errorMsg, UVPApp.appContext.languageContext.getString(R.string.ok), null, object : ErrorDialog.Callback {
                override fun onPositiveButtonClick() {
                    Do.after(200) {
                        this@SignupFragment.showKeyboard(view!!.findViewById(R.id.emailText) as CustomFontEditText)
                    }
                }

                override fun onNegativeButtonClick() {}
            })
        } else {
            userCanceledRequest = false
        }
    }


    /**
     * The links keep the primary dark color without an underline; tapping one opens the URL in
     * BrowserActivity.
     */
    private fun getClickableSpan(title: String, url: String): ClickableSpan {
        return object : ClickableSpan() {
            override  fun onClick(widget: View) {
                openInCustomBrowser(title, url)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.colorPrimaryDark, null)
            }
        }
    }

    /**
     * Passes the URL and page title as the "url_to_open" and "page_title" extras.
     */
    private fun openInCustomBrowser(title: String, url: String) {
        val intent = Intent(activity, BrowserActivity::class.java)
        intent.putExtra("url_to_open", url)
        intent.putExtra("page_title", title)
        startActivity(intent)

    }


    /**
     * Rebuilds every localized label and both link spans from the current language context.
     */
    override fun resetAllTexts() {
        setTextsDynamically()
    }


    /**
     * Implemented by the host activity; onAttach checks this before the fragment is used.
     */
    interface SignupFragmentInteractionListener {
        fun onBackClickInSignup()

        fun onLoginBtnClickInSignup()

        fun onSubmitBtnClickInSignup(user: User)

        fun openErrorDialog(title: String, msg: String, positive_btn_txt: String, negative_btn_txt: String?, listener: ErrorDialog.Callback)
    }
}
