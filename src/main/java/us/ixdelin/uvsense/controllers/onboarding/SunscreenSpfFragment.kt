/*
 * Presents the sunscreen SPF onboarding step. It shows a scrollable list built from
 * SunscreenSPF.options, an image and a value label for the chosen option, and a next button. The
 * button starts disabled when no answer is stored and is enabled once an option is tapped. The
 * starting id and edit flag come from the arguments set by newInstance and are copied into fields
 * once, so a recreated view keeps the latest choice. Next and skip are forwarded to the host
 * activity, which onAttach requires to implement SunscreenSpfFragmentInteractionListener.
 */
package us.ixdelin.uvsense.controllers.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.BaseFragment
import us.ixdelin.uvsense.controllers.onboarding.base.BaseOnboardingFragment
import us.ixdelin.uvsense.models.SunscreenSPF
import us.ixdelin.uvsense.utils.getSpannableBoldHeading
import us.ixdelin.uvsense.views.CustomFontTextView

class SunscreenSpfFragment : BaseOnboardingFragment() {

    /**
     * Currently chosen option id: null until read from the arguments, then overwritten by each tap
     * and sent on by the next button.
     */
    private var sunscreenSPFId: Int? = null
    /**
     * Null until first read from the arguments; when true, the next button shows the done label
     * instead of next.
     */
    private var isEditMode: Boolean? = null

    /**
     * Host activity, set in onAttach and cleared in onDetach, so calls through it are skipped
     * while detached.
     */
    private var activityInteractionListener: SunscreenSpfFragmentInteractionListener? = null

    override val eventLabel: String = "spf"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sunscreenspf, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setListeners()
    }

    private fun setupView() {

        // Arguments are read only while the fields are null, so a choice made before the view was
        // recreated is not reset to the initial value.
        if (sunscreenSPFId == null) {
            sunscreenSPFId = arguments?.getInt(SUNSCREEN_SPF)
        }
        if (isEditMode == null) {
            isEditMode = arguments?.getBoolean("is_edit_mode")
        }
        // Runs before the list is built, so the header, value label and button label match the
        // current language and id.
        setTextsDynamically()
        val optionsTexts = SunscreenSPF.options.map { it.value }
        val scrollView = requireView().findViewById<ScrollView>(R.id.sunscreenSpfScrollView)
        // The list is built from the option value texts, and the option matching the current id is
        // marked selected by its value text.
        setupScrollView(optionsTexts, scrollView, object: BaseFragment.ScrollViewClickListener {
            override fun onItemClicked(index: Int) {
                // A tap stores the id, shows that option's image and value, and enables next.
                sunscreenSPFId = SunscreenSPF.options[index].id;
                updateSpfImage(SunscreenSPF.options[index].drawableId)
                updateSpfText(SunscreenSPF.options[index].value)
                updateNextButtonState(true)
            }
        }, defaultSelected = listOf(SunscreenSPF.getbyId(sunscreenSPFId!!).value))
        // YET_TO_ANSWER counts as no answer: the button is disabled, and the label keeps the
        // prompt that setTextsDynamically wrote.
        if (sunscreenSPFId == null || sunscreenSPFId == SunscreenSPF.YET_TO_ANSWER.id) {
            updateNextButtonState(false)
        } else {
            updateSpfImage(SunscreenSPF.getbyId(sunscreenSPFId!!).drawableId)
            updateSpfText(SunscreenSPF.getbyId(sunscreenSPFId!!).value)
            updateNextButtonState(true)
        }

        showSkipButton()
        showBackButton()
    }

    override fun onBackPressed(): Boolean {
        return false;
    }

    private fun setTextsDynamically() {
        val localisedContext = UVPApp.appContext.languageContext
        requireView().findViewById<CustomFontTextView>(R.id.headerText).apply {
            text = getSpannableBoldHeading(
                localisedContext.getString(R.string.spf_i_typically_text),
                localisedContext.getString(R.string.spf_i_typically_text_bold_part)
            )
        }

        // Shows the stored option's value. An id that matches no option, or equals YET_TO_ANSWER,
        // falls back to the select_that_apply_text prompt.
        val textValue = SunscreenSPF.values().firstOrNull {
            it.id == sunscreenSPFId && it.id != SunscreenSPF.YET_TO_ANSWER.id
        }?.value ?: localisedContext.getString(R.string.select_that_apply_text)

        requireView().findViewById<CustomFontTextView>(R.id.valueText).text = textValue

        val optionsTexts = SunscreenSPF.options.map { it.value }

        val scrollView = requireView().findViewById<ScrollView>(R.id.sunscreenSpfScrollView)
        // Passes the option texts again to the existing list, so resetAllTexts relabels it as
        // well.
        resetScrollViewTexts(optionsTexts, scrollView)

        if (isEditMode == true) {
            requireView().findViewById<CustomFontTextView>(R.id.nextTextBtn).apply {
                text = localisedContext.getString(R.string.done_text)
            }
        } else {
            requireView().findViewById<CustomFontTextView>(R.id.nextTextBtn).apply {
                text = localisedContext.getString(R.string.next_text)
            }
        }
    }

    private fun updateSpfImage(res: Int?) {
        // A null resource becomes 0, which clears the image.
        if (res != null) {
            requireView().findViewById<ImageView>(R.id.spfImage)
                .setImageResource(res)
        } else {
            requireView().findViewById<ImageView>(R.id.spfImage)
                .setImageResource(0)
        }
    }

    private fun updateSpfText(title: String?) {
        requireView().findViewById<CustomFontTextView>(R.id.valueText).text = title
        // Once a value is shown, the label is drawn in colorPrimaryDark.
        requireView().findViewById<CustomFontTextView>(R.id.valueText)
            .setTextColor(resources.getColor(R.color.colorPrimaryDark, null))
    }


    private fun updateNextButtonState(enable: Boolean) {
        if (!enable) {
            toggleNextButtonState(requireView().findViewById<CustomFontTextView>(R.id.nextTextBtn),
                false)
        } else {
            toggleNextButtonState(requireView().findViewById<CustomFontTextView>(R.id.nextTextBtn),
                true)
        }
    }

    private fun setListeners() {
        requireView().findViewById<CustomFontTextView>(R.id.nextTextBtn).setOnClickListener {
            // Sends whichever id is current, whether it came from the arguments or from the latest
            // tap.
            activityInteractionListener?.sunscreenSPFNextClicked(sunscreenSPFId!!)
        }
    }

    override fun onSkipBtnPressed(): Boolean {
        activityInteractionListener?.sunscreenSPFSkipClicked()
        return true
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Any host that does not implement the listener fails at attach time with a
        // RuntimeException.
        if (context is SunscreenSpfFragmentInteractionListener) {
            activityInteractionListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped so that no callback reaches an activity the fragment has left.
        activityInteractionListener = null
    }

    override fun resetAllTexts() {
        // Redraws the header, value label, option texts and button label from the language
        // context.
        setTextsDynamically()
    }

    /**
     * Implemented by the hosting activity: next receives the chosen id, and skip takes no value.
     */
    interface SunscreenSpfFragmentInteractionListener {
        fun sunscreenSPFNextClicked(sunscreenSPFId: Int)
        fun sunscreenSPFSkipClicked()
    }


    companion object {

        private const val SUNSCREEN_SPF = "sunscreen_spf"

        /**
         * Stores the id and edit flag under the keys setupView reads; edit mode defaults to false,
         * which gives the next label.
         */
        @JvmStatic
        fun newInstance(sunscreenSPFId: Int, isEditMode: Boolean = false) =
            SunscreenSpfFragment().apply {
                arguments = Bundle().apply {
                    putInt(SUNSCREEN_SPF, sunscreenSPFId)
                    putBoolean("is_edit_mode", isEditMode)
                }
            }
    }
}
