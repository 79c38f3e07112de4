/*
 * Shows an onboarding screen where the user picks one skin concern from SkinConcern.options in a
 * scrollable list, with shadows that hint at more content above or below. newInstance puts the
 * starting concern id and an edit-mode flag into the arguments. onViewCreated then builds the
 * texts and the list, sizes the list to the screen, and wires the listeners, in that order.
 * Tapping an item stores its id, shows its name and enables the next button, which passes the id
 * to the host activity that onAttach requires. resetAllTexts reapplies the localized strings to
 * the view that already exists.
 */
package us.ixdelin.uvsense.controllers.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import kotlin.math.min

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.analytics.Action
import us.ixdelin.uvsense.analytics.Category
import us.ixdelin.uvsense.analytics.tagEvent
import us.ixdelin.uvsense.controllers.bases.BaseFragment
import us.ixdelin.uvsense.controllers.onboarding.base.BaseOnboardingFragment
import us.ixdelin.uvsense.extensions.capitalizeFirstCharacter
import us.ixdelin.uvsense.models.SkinConcern
import us.ixdelin.uvsense.utils.getSpannableBoldHeading
import us.ixdelin.uvsense.views.CustomFontTextView

class SkinConcernsFragment : BaseOnboardingFragment() {

    /**
     * Used as the prefix of the analytics label that the next button sends, joined to the chosen
     * concern's value with "::".
     */
    override val eventLabel: String = "skin concern"

    /**
     * Stays null until setupView reads the arguments. Because setupView only reads the argument
     * when this is still null, a choice made earlier in this fragment instance wins over the
     * argument when the view is rebuilt.
     */
    private var skinConcernId: Int? = null
    /**
     * When this is true, the next button reads as "done" instead of "next", both in setupView and
     * in resetAllTexts.
     */
    private var isEditMode: Boolean? = null
    private var activityInteractionListener : SkinConcernsFragmentInteractionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_skinconcerns, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        adjustViewAccordingToScreenHeight()
        setListeners()
    }

    /**
     * Caps the list at the screen height minus 380 dp. For example, with 2000 px at density 3 the
     * cap is 2000 - 1140 = 860 px. Content 1200 px tall then gets 860 px and a visible bottom
     * shadow, while content 600 px tall keeps 600 px and no shadow. The top shadow starts hidden
     * because the list starts at the top.
     */
    private fun adjustViewAccordingToScreenHeight() {
        val screenHeight = resources.displayMetrics.heightPixels
        val maxOffset = 380 * resources.displayMetrics.density
        val listContainerMaxHeight = screenHeight - maxOffset
        val actualHeight = fetchMaxHeight().toFloat()
        val heightToUse = min(actualHeight, listContainerMaxHeight)
        val listContainer = requireView().findViewById<View>(R.id.listContainer) as RelativeLayout
        listContainer.layoutParams.height = heightToUse.toInt()
        requireView().findViewById<View>(R.id.scrollViewShadowTop).visibility = View.INVISIBLE
        if(heightToUse!= actualHeight) {
            requireView().findViewById<View>(R.id.scrollViewShadowBottom).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.scrollViewShadowBottom).visibility = View.INVISIBLE
        }
    }

    /**
     * Measuring with UNSPECIFIED gives the natural height of the first child of the scroll view,
     * not limited by the viewport, so the caller can compare it against the cap.
     */
    private fun fetchMaxHeight(): Int {
        requireView().findViewById<ScrollView>(R.id.skinConcernsScrollView).getChildAt(0).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return requireView().findViewById<ScrollView>(R.id.skinConcernsScrollView).getChildAt(0).measuredHeight
    }

    private fun setupView() {
        // The elvis keeps a value already set in this instance and reads the argument only the
        // first time.
        skinConcernId = skinConcernId ?: arguments?.getInt(SKIN_CONCERN)
        isEditMode = isEditMode ?: arguments?.getBoolean("is_edit_mode")
        val context = UVPApp.appContext.languageContext
        if(isEditMode == true) {
            requireView().findViewById<CustomFontTextView>(R.id.nextTextBtn).text = context.getString(R.string.done_text)
        } else {
            requireView().findViewById<CustomFontTextView>(R.id.nextTextBtn).text = context.getString(R.string.next_text)
        }
        requireView().findViewById<CustomFontTextView>(R.id.headerText).text = getSpannableBoldHeading(context.getString(R.string.my_skin_concerns_are_text), context.getString(R.string.my_skin_concerns_are_text_bold_part))
        requireView().findViewById<CustomFontTextView>(R.id.valueText).text = context.getString(R.string.select_that_apply_text)
        val skinConcernNames = SkinConcern.options.map { it.value.capitalizeFirstCharacter() }
        var listOfSelectedItems = listOf<String>()
        // If the stored concern has already been answered, its name is passed to the list as the
        // default selection.
        if (skinConcernId != SkinConcern.YET_TO_ANSWER.id) {
            listOfSelectedItems = listOf(SkinConcern.getbyId(skinConcernId!!).value.capitalizeFirstCharacter())
        }
        setupScrollView(
            itemList = skinConcernNames,
            scrollView = requireView().findViewById(R.id.skinConcernsScrollView),
            scrollViewClickListener = object : BaseFragment.ScrollViewClickListener {
                override fun onItemClicked(index: Int) {
                    // The index points into SkinConcern.options, the same list whose names were
                    // given as itemList, so each position maps to the matching concern.
                    skinConcernId = SkinConcern.options[index].id
                    updateSkinConcernText(SkinConcern.options[index].value.capitalizeFirstCharacter())
                    updateNextButtonState(true)
                }
            },
            defaultSelected = listOfSelectedItems
        )
        // If a concern is already answered, the value text shows its name in place of the prompt.
        // Otherwise the next button stays disabled until an item is tapped.
        if (skinConcernId != SkinConcern.YET_TO_ANSWER.id) {
            SkinConcern.values().first {
                if (it.id == skinConcernId) {
                    updateSkinConcernText(it.value.capitalizeFirstCharacter())
                    true
                } else {
                    false
                }
            }
        } else {
            updateNextButtonState(false)
        }
        hideSkipButton()
        showBackButton()
    }

    private fun updateSkinConcernText(skinConcernName: String) {
        requireView().findViewById<CustomFontTextView>(R.id.valueText).text = skinConcernName
        requireView().findViewById<CustomFontTextView>(R.id.valueText).setTextColor(resources.getColor(R.color.highlight_blue, null))
    }

    private fun updateNextButtonState(enable: Boolean) {
        if(enable.not()) {
            toggleNextButtonState(requireView().findViewById<CustomFontTextView>(R.id.nextTextBtn), false)
        } else {
            toggleNextButtonState(requireView().findViewById<CustomFontTextView>(R.id.nextTextBtn), true)
        }
    }

    private fun setListeners() {
        requireView().findViewById<CustomFontTextView>(R.id.nextTextBtn).setOnClickListener {
            // Sends an event labelled, for example, "skin concern::<value>", then passes the
            // stored id to the host activity.
            tagEvent(Category.PROFILE, Action.SELECT, "$eventLabel::${SkinConcern.getbyId(skinConcernId ?: throw NullPointerException()).value}")
            activityInteractionListener?.skinConcernsNextClicked(skinConcernId ?: throw NullPointerException())
        }

        requireView().findViewById<ScrollView>(R.id.skinConcernsScrollView).setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            requireView().findViewById<View>(R.id.scrollViewShadowTop).visibility = if (scrollY == 0) View.INVISIBLE else View.VISIBLE
            // The bottom of the last child minus (viewport height + scrollY) is zero only at the
            // end of the scroll. For example, 1200 - (860 + 340) = 0, so the bottom shadow is
            // removed. Any other position shows it.
            if(requireView().findViewById<ScrollView>(R.id.skinConcernsScrollView).getChildAt(requireView().findViewById<ScrollView>(R.id.skinConcernsScrollView).childCount - 1).bottom - (requireView().findViewById<ScrollView>(R.id.skinConcernsScrollView).height + requireView().findViewById<ScrollView>(R.id.skinConcernsScrollView).scrollY) == 0) {
                requireView().findViewById<View>(R.id.scrollViewShadowBottom).visibility = View.GONE
            } else {
                requireView().findViewById<View>(R.id.scrollViewShadowBottom).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Forwards the skip to the host activity and returns true to the base class.
     */
    override fun onSkipBtnPressed(): Boolean {
        activityInteractionListener?.skinConcernSkipClicked()
        return true
    }

    /**
     * Requires the host activity to implement the listener and throws right away when it does not,
     * so the next and skip callbacks always have a receiver while the fragment is attached.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is SkinConcernsFragmentInteractionListener) {
            activityInteractionListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Drops the activity reference so that a detached fragment does not keep it.
     */
    override fun onDetach() {
        super.onDetach()
        activityInteractionListener = null
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    companion object {
        private const val SKIN_CONCERN = "skin_concern"

        /**
         * Stores both values under the keys that setupView reads. When isEditMode is left at its
         * default, it is false, which gives the "next" wording.
         */
        @JvmStatic
        fun newInstance(skinConcernId: Int, isEditMode: Boolean = false) : SkinConcernsFragment {
            return SkinConcernsFragment().apply {
                arguments = Bundle().apply {
                    putInt(SKIN_CONCERN, skinConcernId)
                    putBoolean("is_edit_mode", isEditMode)
                }
            }
        }
    }

    /**
     * Rebuilds every visible string from the language context. The value text shows the chosen
     * concern's name, or the "select that apply" prompt when no concern is chosen or the id is
     * YET_TO_ANSWER. The list item names are rewritten through resetScrollViewTexts.
     */
    override fun resetAllTexts() {
        val context = UVPApp.appContext.languageContext
        requireView().findViewById<CustomFontTextView>(R.id.headerText).text = getSpannableBoldHeading(context.getString(R.string.my_skin_concerns_are_text), context.getString(R.string.my_skin_concerns_are_text_bold_part))
        requireView().findViewById<CustomFontTextView>(R.id.valueText).text = SkinConcern.values().find {
            it.id == skinConcernId && it.id != SkinConcern.YET_TO_ANSWER.id
        }?.value?.capitalizeFirstCharacter() ?: context.getString(R.string.select_that_apply_text)
        resetScrollViewTexts(SkinConcern.options.map{it.value.capitalizeFirstCharacter()}, requireView().findViewById(R.id.skinConcernsScrollView))
        if(isEditMode == true) {
            requireView().findViewById<CustomFontTextView>(R.id.nextTextBtn).text = context.getString(R.string.done_text)
        } else {
            requireView().findViewById<CustomFontTextView>(R.id.nextTextBtn).text = context.getString(R.string.next_text)
        }
    }

    /**
     * Implemented by the host activity. It receives the chosen id when next is pressed, and a call
     * with no arguments when skip is pressed.
     */
    interface SkinConcernsFragmentInteractionListener {
        fun skinConcernsNextClicked(skinConcernId: Int)
        fun skinConcernSkipClicked()
    }
}
