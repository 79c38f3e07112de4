/*
 * Runs an onboarding screen where the user picks male, female or prefer-not-to-answer, sees the
 * choice highlighted and passes it to the hosting activity. newInstance stores the starting gender
 * id and an edit-mode flag in the arguments, and setupView reads them once into fields. Each tap
 * sets selectedGenderId and then calls setSelectedGenderValue to restyle the views. The next
 * button logs an analytics event and then calls the activity, which can push a replacement id back
 * through onError. The host activity must implement GenderFragmentInteractionListener, or onAttach
 * throws.
 */
package us.ixdelin.uvsense.controllers.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_gender.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.analytics.Action
import us.ixdelin.uvsense.analytics.Category
import us.ixdelin.uvsense.analytics.tagEvent
import us.ixdelin.uvsense.controllers.onboarding.base.BaseOnboardingFragment
import us.ixdelin.uvsense.models.Gender
import us.ixdelin.uvsense.utils.LocaleManager
import us.ixdelin.uvsense.utils.getSpannableBoldHeading

class GenderFragment : BaseOnboardingFragment() {

    /**
     * Null means the arguments have not been read yet; a pick made after that is not overwritten
     * by the arguments while this instance lives.
     */
    private var selectedGenderId: Int? = null
    private var isEditMode : Boolean ? = null
    private var activityInteractionListener: GenderFragmentInteractionListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gender, container, false)
    }

    override val eventLabel: String = "gender"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()

        setListeners()
    }

    private fun setupView() {
        if (selectedGenderId == null) {
            // With no arguments bundle this falls back to 0.
            selectedGenderId = arguments?.getInt(GENDER_ID) ?: 0
        }
        if (isEditMode == null) {
            // Stays null without arguments, which every check treats as not edit mode because they
            // compare against true.
            isEditMode = arguments?.getBoolean("is_edit_mode")
        }
        setTextsDynamically()
        if (isEditMode == true)
            nextTextBtn.text = getString(R.string.done_text)
        // Must follow setTextsDynamically because it overwrites valueText's text and colour; for
        // an id outside the four handled cases it changes nothing, so the text from
        // setTextsDynamically stays.
        setSelectedGenderValue()
        hideBackButton()
        showSkipButton()
    }

    private fun setTextsDynamically() {
        // All labels come from this language context, so resetAllTexts can relabel the screen by
        // calling this method again.
        val contextText = UVPApp.appContext.languageContext
        val localeGender: String = UVPApp.appContext.languageContext.getString(R.string.gender)
        // The second part is lowercased with LocaleManager.currentLocale, so casing follows that
        // locale's rules.
        headerText.text = getSpannableBoldHeading(
            contextText.getString(R.string.my_gender_is),
            localeGender.toLowerCase(LocaleManager.currentLocale)
        )
        tv_male.text = contextText.getString(R.string.male)
        tv_female.text = contextText.getString(R.string.female)
        notToAnsBtn.text = contextText.getString(R.string.not_to_answer_text)
        nextTextBtn.text = if (isEditMode == true) contextText.getString(R.string.done_text) else contextText.getString(R.string.next_text)
        // Unanswered, prefer-not-to-answer and any unknown id all show the same prompt; only male
        // and female show a value.
        valueText.text = when (selectedGenderId) {
            Gender.YET_TO_ANSWER.id -> contextText.getString(R.string.select_that_apply_text)
            Gender.PREFER_NOT_TO_ANSWER.id -> contextText.getString(R.string.select_that_apply_text)
            Gender.MALE.id -> Gender.MALE.getStringValue()
            Gender.FEMALE.id -> Gender.FEMALE.getStringValue()
            else -> contextText.getString(R.string.select_that_apply_text)
        }
    }

    private fun setListeners() {
        tv_male.onClick {
            selectedGenderId = Gender.MALE.id
            setSelectedGenderValue()

        }
        tv_female.onClick {
            selectedGenderId = Gender.FEMALE.id
            setSelectedGenderValue()
        }

        // setupView runs before setListeners and always assigns selectedGenderId, so the !! below
        // finds a value; the label reads "gender::" followed by the chosen gender's string value.
        nextTextBtn.onClick {
            tagEvent(
                Category.PROFILE,
                Action.SELECT,
                "$eventLabel::${Gender.getbyId(selectedGenderId!!).getStringValue()}"
            )
            // The onError callback lets the activity replace the selection and repaint the screen
            // with it.
            activityInteractionListener?.genderNextClicked(
                selectedId = selectedGenderId ?: 0,
                onError = { value ->
                    this.selectedGenderId = value;
                    setSelectedGenderValue()
                })
        }
        notToAnsBtn.onClick {
            selectedGenderId = Gender.PREFER_NOT_TO_ANSWER.id
            setSelectedGenderValue()
        }
    }

    /**
     * The chosen option turns black and the others grey. Prefer-not-to-answer gets the extra-bold
     * typeface, the other cases semi-bold. Next is disabled only for YET_TO_ANSWER.
     */
    fun setSelectedGenderValue() {
        when (selectedGenderId) {
            Gender.YET_TO_ANSWER.id -> {
                tv_male.textColorResource = R.color.grey_BBBBBB
                tv_female.textColorResource = R.color.grey_BBBBBB
                notToAnsBtn.typeface = muliSemiBold
                // Disable the next button.
                toggleNextButtonState(nextTextBtn, false)
                valueText.text = getString(R.string.select_that_apply_text)
                valueText.textColor = resources.getColor(R.color.light_grey, null)
            }
            Gender.PREFER_NOT_TO_ANSWER.id -> {
                tv_male.textColorResource = R.color.grey_BBBBBB
                tv_female.textColorResource = R.color.grey_BBBBBB
                notToAnsBtn.typeface = muliExtraBold
                // Enable the next button.
                toggleNextButtonState(nextTextBtn, true)
                valueText.text = getString(R.string.select_that_apply_text)
                valueText.textColor = resources.getColor(R.color.light_grey, null)
            }
            Gender.MALE.id -> {
                tv_male.textColorResource = android.R.color.black
                tv_female.textColorResource = R.color.grey_BBBBBB
                notToAnsBtn.typeface = muliSemiBold
                // Enable the next button.
                toggleNextButtonState(nextTextBtn, true)
                valueText.text = Gender.MALE.getStringValue()
                valueText.textColor = resources.getColor(R.color.colorPrimaryDark, null)
            }
            Gender.FEMALE.id -> {
                tv_male.textColorResource = R.color.grey_BBBBBB
                tv_female.textColorResource = android.R.color.black
                notToAnsBtn.typeface = muliSemiBold
                // Enable the next button.
                toggleNextButtonState(nextTextBtn, true)
                valueText.text = Gender.FEMALE.getStringValue()
                valueText.textColor = resources.getColor(R.color.colorPrimaryDark, null)
            }
        }
    }


    /**
     * Skipping goes straight to the activity, with no analytics event.
     */
    override fun onSkipBtnPressed(): Boolean {
        activityInteractionListener?.genderSkipClicked()
        return true
    }

    /**
     * A context that does not implement the listener, null included, throws here, so the fragment
     * can only be hosted by a listener activity.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is GenderFragmentInteractionListener) {
            activityInteractionListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After detach the ?. calls become no-ops instead of reaching the old activity.
        activityInteractionListener = null
    }

    interface GenderFragmentInteractionListener {

        /**
         * onError takes the id that should replace the current selection.
         */
        fun genderNextClicked(selectedId : Int, onError: ((value : Int) -> Unit) ) : Unit

        fun genderSkipClicked()
    }

    override fun resetAllTexts() {
        setTextsDynamically()
    }

    /**
     * Always returns false.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    companion object {
        @JvmStatic
        fun newInstance(gender: Int, isEditMode: Boolean = false): GenderFragment {
            val fragment = GenderFragment()
            val args = Bundle()
            args.putInt(GENDER_ID, gender)
            args.putBoolean("is_edit_mode", isEditMode)
            fragment.arguments = args
            return fragment
        }

        /**
         * setupView reads this same key; the edit-mode key is instead the literal "is_edit_mode",
         * written in both places.
         */
        private const val GENDER_ID = "gender_id"
    }

}
