/*
 * Runs the onboarding screen where the user picks a skin tone, shows the chosen tone's value and
 * description, and hands its id to the host activity when the next button is tapped. The starting
 * id and edit flag come from the fragment arguments, and setupView copies them into fields.
 * setListeners then wires the next button and the selector view, whose callback overwrites
 * skinToneId. onViewCreated must call setupView before anything reads skinToneId, and the host
 * must implement SkinToneFragmentInteractionListener or attaching fails.
 */
package us.ixdelin.uvsense.controllers.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.jetbrains.anko.sdk25.coroutines.onClick
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.analytics.Action
import us.ixdelin.uvsense.analytics.Category
import us.ixdelin.uvsense.analytics.tagEvent
import us.ixdelin.uvsense.controllers.onboarding.base.BaseOnboardingFragment
import us.ixdelin.uvsense.models.SkinTone
import us.ixdelin.uvsense.utils.Do
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.getSpannableBoldHeading
import us.ixdelin.uvsense.views.CustomFontTextView
import us.ixdelin.uvsense.views.SkinToneSelectorView
import us.ixdelin.uvsense.views.ViewData

class SkinToneFragment : BaseOnboardingFragment() {
    companion object {
        private const val SKIN_TONE = "skin_tone"

        @JvmStatic
        fun newInstance(skinToneId : Int, isEditMode : Boolean = false) = SkinToneFragment().apply {
            arguments = Bundle().apply {
                putInt(SKIN_TONE, skinToneId)
                putBoolean("is_edit_mode",isEditMode)
            }
        }
    }

    override val eventLabel: String
        get() = "skin tone"

    /**
     * Both fields start null and are filled from the arguments only while still null, so a tone
     * already picked on this instance survives a rebuilt view.
     */
    private var skinToneId : Int? = null
    private var isEditMode : Boolean? = null
    private var activityInteractionListener: SkinToneFragmentInteractionListener? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_skintone, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setListeners()
        // An unanswered tone leaves next disabled until the selector fires; otherwise the stored
        // tone is preselected 200 ms later.
        if (skinToneId == SkinTone.YET_TO_ANSWER.id) {
            val nextButton = this@SkinToneFragment.view!!.findViewById<CustomFontTextView>(R.id.nextTextBtn)
            toggleNextButtonState(nextButton, false)
        } else {
            Log.e("SkinToneSelectorView","skintoneId: $skinToneId")
            Do.after(200L) task@{
                val activity = activity
                // The delayed task may run after the fragment or activity has gone away, and the
                // view!! below would then throw, so it bails out first.
                if (!isAdded || isDetached || isRemoving || activity == null || activity.isFinishing || activity.isDestroyed) return@task
                val viewSelected = this@SkinToneFragment.view!!.findViewById<SkinToneSelectorView>(R.id.skinToneSelector)
                // first() throws if no SkinTone carries this id.
                val selectedTone = SkinTone.values().first { it.id == skinToneId }
                viewSelected.selectSkinTone(selectedTone)
            }
        }

    }
    private fun setupView() {
        if (skinToneId == null) {
            // Bundle.getInt yields 0 when the key is absent; the field stays null only when there
            // are no arguments at all.
            skinToneId = arguments?.getInt(SKIN_TONE)
        }
        if (isEditMode == null) {
            isEditMode = arguments?.getBoolean("is_edit_mode")
        }
        setTextsDynamically()
        hideSkipButton()
        // The back button is hidden only when getStartStep() returns 2.
        if (getStartStep() != 2) showBackButton() else hideBackButton()
    }

    private fun setTextsDynamically() {
        val context = UVPApp.appContext.languageContext
        val openingText = context.getString(R.string.my_skintone_is_text)
        val boldText = context.getString(R.string.my_skintone_bold_part)
        val headerText = getSpannableBoldHeading(openingText, boldText)
        val headerView =  view!!.findViewById<CustomFontTextView>(R.id.headerText)
        headerView.text = headerText
        // Three cases: a null id or YET_TO_ANSWER shows the select prompt, and any other id fills
        // the description and value texts.
        skinToneId?.let {
            if (skinToneId == SkinTone.YET_TO_ANSWER.id) {
                val view =  view!!.findViewById<CustomFontTextView>(R.id.valueText)
                view.text=context.getString(R.string.select_that_apply_text)
            } else {
                val selectedTone = SkinTone.getbyId(skinToneId!!)
                view!!.findViewById<CustomFontTextView>(R.id.descriptionText).text = context.getString(selectedTone.descTextId)
                view!!.findViewById<CustomFontTextView>(R.id.valueText).text = selectedTone.value
            }
        }
        skinToneId ?: let {
            val view =  view!!.findViewById<CustomFontTextView>(R.id.valueText)
            view.text=context.getString(R.string.select_that_apply_text)
        }
        // The flag is nullable, so null counts as not editing and the button reads next.
        if (isEditMode==true){
            view!!.findViewById<CustomFontTextView>(R.id.nextTextBtn).text = context.getString(R.string.done_text)
        } else {
            view!!.findViewById<CustomFontTextView>(R.id.nextTextBtn).text = context.getString(R.string.next_text)

        }
    }

    private fun setListeners() {
        view!!.findViewById<CustomFontTextView>(R.id.nextTextBtn).onClick {
            // The analytics label joins eventLabel and the tone value with "::", and the same id
            // is passed to the host.
            tagEvent(Category.PROFILE, Action.SELECT, "$eventLabel::${SkinTone.getbyId(skinToneId!!).value}")
            activityInteractionListener?.gotToSkinTypePage(skinToneId!!)
        }
        view!!.findViewById<SkinToneSelectorView>(R.id.skinToneSelector).onSelectListener=object : SkinToneSelectorView.OnSelectListener {
            override fun onSkinToneSelected(selectedView: ViewData) {
                // This assignment is the id the next button later reports.
                skinToneId=selectedView.skinType.id
                view!!.findViewById<CustomFontTextView>(R.id.descriptionText).text = UVPApp.appContext.languageContext.getString(selectedView.descriptionResource)
                view!!.findViewById<CustomFontTextView>(R.id.valueText).text=selectedView.skinType.value
                // Tapping a tone also turns the value text highlight blue and enables next.
                view!!.findViewById<CustomFontTextView>(R.id.valueText).setTextColor(resources.getColor(R.color.highlight_blue,null))
                val nextButton = view!!.findViewById<CustomFontTextView>(R.id.nextTextBtn)
                toggleNextButtonState(nextButton, true)
            }
        }

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is SkinToneFragmentInteractionListener) {
            activityInteractionListener = context
        } else {
            // Attaching to a host without the listener interface fails right away rather than on
            // the first click.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference makes a later click skip the host call through the safe call.
        activityInteractionListener = null
    }

    interface SkinToneFragmentInteractionListener {
        fun gotToSkinTypePage(skinToneId: Int)
    }

    override fun resetAllTexts() {
        // Strings are re-read from languageContext, so calling this after a language change
        // refreshes the header, value, description and button text.
        setTextsDynamically()
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onSkipBtnPressed(): Boolean {
        return false
    }
}
