/*
 * Runs an onboarding screen where the user picks a sunscreen habit from a scrolling list built
 * from SunscreenType.options. newInstance puts the starting id in the fragment arguments. The view
 * shows that id's value and replaces it whenever a list item is tapped. The Next button is
 * disabled while the id equals YET_TO_ANSWER. Next logs an analytics event and hands the id to the
 * host activity, which must implement the nested listener or attaching fails. In edit mode the
 * button reads Done instead of Next.
 */
package us.ixdelin.uvsense.controllers.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import kotlinx.android.synthetic.main.fragment_sunscreentype.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.analytics.Action
import us.ixdelin.uvsense.analytics.Category
import us.ixdelin.uvsense.analytics.tagEvent
import us.ixdelin.uvsense.controllers.bases.BaseFragment
import us.ixdelin.uvsense.controllers.onboarding.base.BaseOnboardingFragment
import us.ixdelin.uvsense.models.SunscreenType
import us.ixdelin.uvsense.utils.getSpannableBoldHeading

class SunscreenTypeFragment : BaseOnboardingFragment() {
    override val eventLabel = "sunscreen"

    /**
     * Current selection. It stays null until setupView reads the arguments, then follows taps in
     * updateSkinTypeText.
     */
    private var sunscreenTypeId: Int? = null
    private var isEditMode: Boolean? = null
    private var activityInteractionListener: SunscreenTypeFragmentInteractionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sunscreentype, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setListeners()
    }

    private fun setupView() {
        // Arguments are read only while the field is null, so a selection made before the view was
        // rebuilt is kept. The `!!` uses below rely on arguments being set, as newInstance does.
        sunscreenTypeId ?: run { sunscreenTypeId = arguments?.getInt(SUNSCREEN_TYPE) }
        isEditMode ?: run { isEditMode = arguments?.getBoolean("is_edit_mode") }
        setTextsDynamically()
        val allTypes = SunscreenType.options.map { it.value }
        val sunscreenTypeScrollView = view!!.findViewById<ScrollView>(R.id.sunscreenTypeScrollView)
        // A tap at index i maps back to SunscreenType.options[i], because the list labels were
        // built from options in the same order.
        setupScrollView(allTypes, sunscreenTypeScrollView, object : BaseFragment.ScrollViewClickListener {
            override fun onItemClicked(index: Int) {
                updateSkinTypeText(SunscreenType.options[index].id, SunscreenType.options[index].value)
            }
        }, defaultSelected = listOf(SunscreenType.getbyId(sunscreenTypeId!!).value))
        // Shows the preset choice and sets the button state before any tap happens.
        updateSkinTypeText(sunscreenTypeId!!, SunscreenType.getbyId(sunscreenTypeId!!).value)
        showSkipButton()
        showBackButton()
    }

    private fun setTextsDynamically() {
        val appLanguage = UVPApp.appContext.languageContext
        headerText.text = getSpannableBoldHeading(appLanguage.getString(R.string.i_wear_sunscreen_text), appLanguage.getString(R.string.i_wear_sunscreen_text_bold_part))
        // Excludes YET_TO_ANSWER, so an unanswered profile shows the "select" prompt instead of
        // that type's own text.
        val presetSunscreenValue = SunscreenType.values().firstOrNull { it.id == sunscreenTypeId && sunscreenTypeId != SunscreenType.YET_TO_ANSWER.id }
        valueText.text = presetSunscreenValue?.value ?: appLanguage.getString(R.string.select_that_apply_text)

        val allTypes = SunscreenType.options.map { it.value }
        val sunscreenTypeScrollView = view!!.findViewById<ScrollView>(R.id.sunscreenTypeScrollView)
        // resetAllTexts also reaches this method, so the header, value, list labels and button
        // text all switch to the current app language.
        resetScrollViewTexts(allTypes, sunscreenTypeScrollView)

        // isEditMode is nullable, so comparing with true treats a missing flag as the Next case.
        if (isEditMode == true) {
            nextTextBtn.text = appLanguage.getString(R.string.done_text)
        } else {
            nextTextBtn.text = appLanguage.getString(R.string.next_text)
        }
    }


    private fun updateSkinTypeText(i: Int, title: String) {
        // An empty title or an id of 0 leaves the previous selection and colour unchanged. The
        // button state is still refreshed either way.
        if (title.isNotEmpty() && i != 0) {
            sunscreenTypeId = i
            valueText.text = title
            valueText.textColor = resources.getColor(R.color.colorPrimaryDark, null)
        }
        updateNextButtonState()
    }

    private fun updateNextButtonState() {
        if (sunscreenTypeId == SunscreenType.YET_TO_ANSWER.id) {
            toggleNextButtonState(nextTextBtn, false)
        } else {
            toggleNextButtonState(nextTextBtn, true)
        }
    }

    private fun setListeners() {
        nextTextBtn.onClick {
            // Logs a label such as "sunscreen::" followed by the chosen type's value, then passes
            // the id to the host.
            tagEvent(Category.PROFILE, Action.SELECT, "$eventLabel::" + SunscreenType.getbyId(sunscreenTypeId!!).value)
            activityInteractionListener?.sunscreenTypeNextClicked(sunscreenTypeId!!)
        }
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onSkipBtnPressed(): Boolean {
        activityInteractionListener?.sunscreenTypeSkipClicked()
        return true
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Any host that does not implement the listener throws a RuntimeException as soon as it
        // attaches.
        if (context is SunscreenTypeFragmentInteractionListener) {
            activityInteractionListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Once the listener is cleared, the `?.` calls for Next and Skip do nothing after detach.
        activityInteractionListener = null
    }

    override fun resetAllTexts() {
        setTextsDynamically()
    }

    interface SunscreenTypeFragmentInteractionListener {
        fun sunscreenTypeNextClicked(sunscreenTypeId: Int)
        fun sunscreenTypeSkipClicked()
    }

    companion object {
        /**
         * Stores the id and the edit flag, which defaults to false, in the arguments. setupView
         * reads them on the first view creation.
         */
        @JvmStatic
        fun newInstance(sunscreenTypeId: Int, isEditMode: Boolean = false): SunscreenTypeFragment {
            val fragment = SunscreenTypeFragment()
            val args = Bundle()
            args.putInt(SUNSCREEN_TYPE, sunscreenTypeId)
            args.putBoolean("is_edit_mode", isEditMode)
            fragment.arguments = args
            return fragment
        }

        private const val SUNSCREEN_TYPE = "sunscreen_type"
    }
}
