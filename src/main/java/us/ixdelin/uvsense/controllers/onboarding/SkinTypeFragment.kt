/*
 * Runs the onboarding page where the user picks a skin type from a scrollable list and then moves
 * on to the skin concern page. newInstance stores the starting id and edit flag in the arguments,
 * and setupView reads them once. It then builds the list through the base class's setupScrollView
 * and shows the current choice in the image, title, description and next button. Each click
 * replaces skinTypeId, and the next button passes it to the host activity. onAttach requires that
 * activity to implement SkinTypeFragmentInteractionListener, and onDetach clears the reference.
 */
package us.ixdelin.uvsense.controllers.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.analytics.Action
import us.ixdelin.uvsense.analytics.Category
import us.ixdelin.uvsense.analytics.tagEvent
import us.ixdelin.uvsense.controllers.bases.BaseFragment
import us.ixdelin.uvsense.controllers.onboarding.base.BaseOnboardingFragment
import us.ixdelin.uvsense.models.SkinType
import us.ixdelin.uvsense.utils.getSpannableBoldHeading
import us.ixdelin.uvsense.views.CustomFontTextView

class SkinTypeFragment : BaseOnboardingFragment() {

    /**
     * Primary Declaration
     * */
    private var activityInteractionListener: SkinTypeFragmentInteractionListener? = null
    /**
     * Stays null until setupView reads the arguments, then holds the id of the last clicked
     * option; the next button's click handler unwraps it with !!.
     */
    private var skinTypeId: Int? = null
    /**
     * Only decides whether the next button reads done or next; a null value counts as not editing.
     */
    private var isEditMode: Boolean? = null
    /**
     * Used as the prefix of the analytics label sent when next is tapped.
     */
    override val eventLabel: String = "skin type"

    /**
     * Companion object
     */
    companion object {
//-       Static Constants
        private const val SKIN_TYPE = "skin_type"

//-       Utils
        /**
         * This is used to instantiate the fields according to data, you want to show for SkinType.
         * */
        @JvmStatic
        fun newInstance(skinTypeId: Int, isEditMode:Boolean = false): SkinTypeFragment {
            // The keys written here, SKIN_TYPE and the literal "is_edit_mode", must match the ones
            // setupView reads back.
            return SkinTypeFragment().apply {
                arguments = Bundle().apply {
                    putInt(SKIN_TYPE, skinTypeId)
                    putBoolean("is_edit_mode", isEditMode)
                }
            }
        }
    }

    /*
    ***********************************************
    *
    *       ##1 : STANDARD ANDROID FRAGMENT LIFECYCLE STARTS HERE
    *
    *************************************************
    * */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_skintype, container, false)
    }

    /**
     * setupView must run before the height adjustment, because fetchMaxHeight measures the options
     * that setupScrollView adds to the scroll view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

//        Setup View.
        setupView()

//        Adjust the height of List according to screen height.
        adjustListHeightAccordingToScreenHeight()

//       Setup Listeners.
        setListeners()

    }

    /*
    ***********************************************
    *
    *       ##2 : STANDARD ANDROID FRAGMENT LIFECYCLE ENDS HERE
    *
    *************************************************
    * */

    /**
     * Setup the View. Called in onViewCreated.
     * */

    private fun setupView() {

        // Arguments are read only while the fields are null, so when the view is rebuilt on the
        // same instance the user's last choice is kept rather than reset to the starting id. A
        // Bundle returns 0 or false for a missing key, and a null arguments leaves the field null.
        if(skinTypeId==null){skinTypeId = arguments?.getInt(SKIN_TYPE)}
        if(isEditMode == null) {isEditMode = arguments?.getBoolean("is_edit_mode")}

        setTextsDynamically()

        //        Setup the Scroll View.
        val listOfOptions = SkinType.options.map { it.value }
        // A YET_TO_ANSWER id preselects nothing; any other id is looked up by getbyId, and the !!
        // throws if skinTypeId is still null.
        val listOfChosenOptions = if (skinTypeId != null && skinTypeId == SkinType.YET_TO_ANSWER.id) emptyList() else listOf(SkinType.getbyId(skinTypeId!!).value)

        setupScrollView(
                itemList = listOfOptions,
                scrollView = requireView().findViewById(R.id.skinTypeScrollView),
                scrollViewClickListener = object : BaseFragment.ScrollViewClickListener{
                    // The index follows the order of SkinType.options, which is the same list
                    // mapped into listOfOptions, so index and option line up.
                    override fun onItemClicked(index: Int) {
                        skinTypeId = SkinType.options[index].id
                        updateSkinTypeImage(SkinType.options[index].resourceId)
                        updateSkinTypeText(SkinType.options[index].value)
                        updateSkinTypeDescription(SkinType.options[index].description)
                        updateNextButtonState(true)}
                },
                defaultSelected = listOfChosenOptions)
//      Hide Skip button.
        hideSkipButton()

        // YET_TO_ANSWER keeps next disabled and shows its placeholder description; any other id
        // restores the saved choice, and first throws if no SkinType value has that id.
        if (skinTypeId == SkinType.YET_TO_ANSWER.id) {
            updateNextButtonState(false)
            updateSkinTypeDescription(SkinType.YET_TO_ANSWER.description)
        } else {
            val values = SkinType.values()
            val skinType = values.first({ it.id == skinTypeId })
            updateSkinTypeImage(skinType.resourceId)
            updateSkinTypeText(skinType.value)
            updateSkinTypeDescription(skinType.description)
            updateNextButtonState(true)
        }
//      Hide Skip button.
        hideSkipButton()
//      Show Back button.
        showBackButton()

    }

    /**
     * Set Texts according to data.
     */
    private fun setTextsDynamically() {
        // Strings come from the app's language context, so resetAllTexts can redraw them in the
        // newly chosen language.
        val appContext = UVPApp.appContext.languageContext
        requireView().findViewById<CustomFontTextView>(R.id.headerText).text =
                getSpannableBoldHeading(
                        titleText = appContext.getString(R.string.my_skin_type_is_text),
                        boldText = appContext.getString(R.string.my_skin_type_is_text_bold_part)
                )

        val values = SkinType.values()
        // firstOrNull lets an unmatched id fall back to the select prompt and an empty description
        // instead of throwing.
        val skinType = values.firstOrNull { it.id == skinTypeId }
        requireView().findViewById<CustomFontTextView>(R.id.valueText).text = skinType?.value
                ?: appContext.getString(R.string.select_that_apply_text)
        requireView().findViewById<CustomFontTextView>(R.id.skinTypeDescription).text = skinType?.description ?: ""

        //        Reset list languages.
        val listOfOptions = SkinType.options.map { it.value }
        resetScrollViewTexts(listOfOptions, requireView().findViewById(R.id.skinTypeScrollView))
        if (isEditMode == true) {
            requireView().findViewById<CustomFontTextView>(R.id.nextTextBtn).text = appContext.getString(R.string.done_text)
        } else {
            requireView().findViewById<CustomFontTextView>(R.id.nextTextBtn).text = appContext.getString(R.string.next_text)
        }
    }

    /**
     * Adjust height of the List Scrollview, according to total screen height.
     * */

    private fun adjustListHeightAccordingToScreenHeight() {

        // Example: a 1920 px screen at density 3 reserves 1320 px, leaving 600 px. Content
        // measured at 800 px is capped to 600 px, and the bottom shadow shows; content at 450 px
        // keeps 450 px, and the shadow stays hidden.
        val screenHeight = resources.displayMetrics.heightPixels
        // 440 dp is kept for the rest of the page and converted to pixels.
        val fixedAllocation = (440 * resources.displayMetrics.density)
        val maxAllocationForList = screenHeight - fixedAllocation
        val maxAllocaionLimit = fetchMaxHeight().toFloat()

        val finalHeight = Math.min(maxAllocaionLimit, maxAllocationForList)

        val skinTypeListContainer = requireView().findViewById<RelativeLayout>(R.id.listContainer)
        val params = skinTypeListContainer.layoutParams
        // The pixel height is truncated toward zero when converted to an int.
        params.height = (finalHeight.toInt())

//        Change visibility of Shadow.
        requireView().findViewById<View>(R.id.scrollViewShadowTop).visibility = View.INVISIBLE
        // The list always starts scrolled to the top, so the top shadow starts hidden. The bottom
        // shadow appears only when the container is shorter than its content.
        requireView().findViewById<View>(R.id.scrollViewShadowBottom).visibility = if (finalHeight == maxAllocaionLimit) View.INVISIBLE else View.VISIBLE

    }

    /**
     * Update the Image.
     * */

    private fun updateSkinTypeImage(drawable: Int?) {
        // A null resource falls back to setImageResource(0), which clears the image.
        if (drawable != null) {
            requireView().findViewById<ImageView>(R.id.spfImage).setImageResource(drawable)
        } else {
            requireView().findViewById<ImageView>(R.id.spfImage).setImageResource(0)
        }
    }

    /**
     * Update the text.
     * */

    private fun updateSkinTypeText(title: String?) {
        requireView().findViewById<CustomFontTextView>(R.id.valueText).setText(title)
        // Recolours the title from its prompt style to the chosen-value colour, resolved with no
        // theme.
        requireView().findViewById<CustomFontTextView>(R.id.valueText).setTextColor(resources.getColor(R.color.colorPrimaryDark, null))

    }

    /**
     * Add a description.
     * */

    private fun updateSkinTypeDescription(description: String?) {
        requireView().findViewById<CustomFontTextView>(R.id.skinTypeDescription).text = description
    }

    /**
     * Update next Button state.
     * */

    private fun updateNextButtonState(enable: Boolean) {
        toggleNextButtonState(requireView().findViewById<CustomFontTextView>(R.id.nextTextBtn), enable)
    }

    /**
     * Set Listeners.
     * */

    private fun setListeners() {
        requireView().findViewById<CustomFontTextView>(R.id.nextTextBtn).setOnClickListener {
            // The analytics label takes the form "skin type::<value>"; both lines unwrap
            // skinTypeId with !!.
            tagEvent(Category.PROFILE, Action.SELECT, "$eventLabel::${SkinType.getbyId(skinTypeId!!).value}")
            activityInteractionListener?.gotToSkinConcernPage(skinTypeId!!)
        }

        requireView().findViewById<ScrollView>(R.id.skinTypeScrollView).setOnScrollChangeListener { _, _, scrollY, _, _ ->
            requireView().findViewById<View>(R.id.scrollViewShadowTop).visibility = if (scrollY == 0) View.INVISIBLE else View.VISIBLE
            // Distance from the bottom of the content (the ScrollView's last child) to the bottom
            // of the visible area. Example: 800 px of content, a 600 px view and scrollY 200 give
            // 0, so the bottom shadow is removed.
            val diff = (requireView().findViewById<ScrollView>(R.id.skinTypeScrollView).getChildAt(requireView().findViewById<ScrollView>(R.id.skinTypeScrollView).getChildCount() - 1).bottom - (requireView().findViewById<ScrollView>(R.id.skinTypeScrollView).height + requireView().findViewById<ScrollView>(R.id.skinTypeScrollView).getScrollY()))
            // At the end of the list the bottom shadow uses GONE, while elsewhere in the file it
            // is set to INVISIBLE.
            requireView().findViewById<View>(R.id.scrollViewShadowBottom).visibility = if (diff == 0) View.GONE else View.VISIBLE
        }
    }

    /*
    ***********************************************
    *
    *       ##3 : ACTIVITY - FRAGMENT INTERACTION STARTS HERE
    *
    *************************************************
    * */

    /**
     * Inner interface used for interaction between Activity and Fragment.
     * */
    interface SkinTypeFragmentInteractionListener {
        fun gotToSkinConcernPage(skinTypeId: Int)
    }

    /**
     * Check if the activity has implemented listeners.
     **/
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A null context or a host that does not implement the interface throws, so the page
        // cannot run without someone to receive the chosen id.
        if (context is SkinTypeFragmentInteractionListener) {
            activityInteractionListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Remove the listener on detaching.
     */

    override fun onDetach() {
        super.onDetach()
        // After detach the click handler's ?. call does nothing, so no activity reference outlives
        // the attachment.
        activityInteractionListener = null
    }

    /*
    ***********************************************
    *
    *       ##4 : ACTIVITY - FRAGMENT INTERACTION ENDS HERE
    *
    *************************************************
    * */

    /**
     * Fetch Max Height for Scroll View.
     **/
    private fun fetchMaxHeight(): Int {
        // Measuring with UNSPECIFIED in both directions gives the content's full natural height,
        // which then serves as the upper cap for the list container.
        requireView().findViewById<ScrollView>(R.id.skinTypeScrollView).getChildAt(0).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val child = requireView().findViewById<ScrollView>(R.id.skinTypeScrollView).getChildAt(0)
        return child.measuredHeight
    }

    /**
     * Overridden method. Used for changing the default language.
     **/
    override fun resetAllTexts() {
        // Only the texts are redrawn; the selection and button state stay as they are.
        setTextsDynamically()
    }

    /**
     * Neither back nor skip does anything here; both handlers just return false.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onSkipBtnPressed(): Boolean {
        return false
    }

}
