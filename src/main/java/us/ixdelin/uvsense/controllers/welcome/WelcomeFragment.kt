/*
 * Collects the user's first name. onViewCreated reads the required "first_name" argument, fills in
 * the localized texts and the name field, and enables the get-started control only when the name
 * is non-empty. A TextWatcher keeps userName and the control's enabled state and colour in step
 * with each edit. Tapping the control reports the field's current text to the host activity.
 * onAttach requires the host to implement WelcomeFragmentInteractionListener, and onDetach clears
 * that reference, so the null-safe call drops clicks while detached. resetAllTexts re-applies the
 * localized strings to the existing views.
 */
package us.ixdelin.uvsense.controllers.welcome

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.jetbrains.anko.textColor

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.BaseFragment
import us.ixdelin.uvsense.views.CustomFontEditText
import us.ixdelin.uvsense.views.CustomFontTextView

class WelcomeFragment : BaseFragment() {

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private var activityInteractionListener: WelcomeFragmentInteractionListener? = null

    private val FIRST_NAME = "first_name"

    /**
     * Current name: seeded from the arguments and overwritten by each edit and on click.
     */
    private var userName: String? = null

    companion object {
        @JvmStatic
        fun newInstance(firstName: String): WelcomeFragment {
            return WelcomeFragment().apply {
                arguments = Bundle().apply {
                    putString("first_name", firstName)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An empty string passes this check; only a missing argument throws.
        val firstName = arguments?.getString(FIRST_NAME)
        if (firstName != null) {
            userName = firstName
            setupView()
            setListeners()
        } else {
            throw IllegalArgumentException("Welcome Fragment must receive user first name")
        }
    }

    private fun setupView() {
        setTextsDynamically()

        // An empty name such as "" leaves the button disabled with grey text.
        val isValidName = userName != null && userName!!.isNotEmpty()
        val getStartedButton = view!!.findViewById<CustomFontTextView>(R.id.getStartedText)
        toggleGetStartedButtonState(getStartedButton, isValidName)
    }

    private fun setTextsDynamically() {
        // Strings come from UVPApp's language context rather than from the fragment's own
        // resources.
        val languageContext = UVPApp.appContext.languageContext

        view!!.findViewById<CustomFontTextView>(R.id.tv_what_is_your_name)
                .text = languageContext.getString(R.string.what_is_your_name)

        view!!.findViewById<CustomFontEditText>(R.id.et_user_name)
                .hint = languageContext.getString(R.string.name)

        // Only a non-empty name is written into the field, so otherwise the hint stays visible.
        if (userName != null && userName!!.isNotEmpty())
            view!!.findViewById<CustomFontEditText>(R.id.et_user_name)
                    .setText(userName)

        view!!.findViewById<CustomFontTextView>(R.id.tv_welcome)
                .text = languageContext.getString(R.string.welcom_text)

        view!!.findViewById<CustomFontTextView>(R.id.tv_welcome_text_one)
                .text = languageContext.getString(R.string.welcome_screen_text_one)

        view!!.findViewById<CustomFontTextView>(R.id.tv_welcome_text_two)
                .text = languageContext.getString(R.string.welcome_screen_text_two)

        view!!.findViewById<CustomFontTextView>(R.id.getStartedText)
                .text = languageContext.getString(R.string.get_started_text)
    }

    private fun setListeners() {
        view!!.findViewById<CustomFontTextView>(R.id.getStartedText).setOnClickListener {
            // Reads the field afresh on each tap; a null text is passed on as null.
            userName = view!!.findViewById<CustomFontEditText>(R.id.et_user_name).text?.toString()
            activityInteractionListener?.gotToOnboardingPage(userName)
        }

        // setupView has already set the initial text before this watcher is added, so the watcher
        // fires only for later edits.
        view!!.findViewById<CustomFontEditText>(R.id.et_user_name)
                .addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Do Nothing
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        // Do Nothing
                    }

                    // Each edit re-evaluates validity: clearing to "" disables the button, and
                    // typing "A" enables it.
                    override fun afterTextChanged(s: Editable?) {
                        userName = s?.toString()
                        val isValidName = s != null && s.isNotEmpty()
                        val getStartedButton = view!!.findViewById<CustomFontTextView>(R.id.getStartedText)
                        toggleGetStartedButtonState(getStartedButton, isValidName)
                    }
                })
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Fails at attach time, before any view is built, if the host lacks the callback.
        if (context !is WelcomeFragmentInteractionListener)
            throw RuntimeException("$context must implement OnFragmentInteractionListener")

        activityInteractionListener = context
    }

    override fun onDetach() {
        super.onDetach()
        this.activityInteractionListener = null
    }

    override fun resetAllTexts() {
        setTextsDynamically()
    }

    interface WelcomeFragmentInteractionListener {
        fun gotToOnboardingPage(name: String?)
    }

    /**
     * Enabled state and colour always change together; getColor with a null theme is the API 23
     * overload.
     */
    fun toggleGetStartedButtonState(getStartedButton: TextView, enable: Boolean) {
        getStartedButton.isEnabled = enable
        if (enable)
            getStartedButton.textColor = resources.getColor(R.color.highlight_blue, null)
        else
            getStartedButton.textColor = resources.getColor(R.color.light_grey, null)
    }

}
