/*
 * Shows the visible countries as sorted, capitalised names localised through langContext. When
 * Next is pressed, it hands the chosen Country to the host activity. onAttach requires the host to
 * implement SelectCountryListener. onViewCreated restores any preselected country from the
 * argument, sets the texts, builds the list and wires the listeners. A clicked position is mapped
 * back to a Country by rebuilding the same sorted name list, so every place that builds that list
 * must sort it the same way. Shadow views at the top and bottom of the scroll view show whether
 * more content lies in each direction.
 */
package us.ixdelin.uvsense.controllers.localeSelection

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ScrollView
import android.widget.TextView

import kotlinx.android.synthetic.main.fragment_select_country.*

import org.jetbrains.anko.textColor

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.BaseFragment
import us.ixdelin.uvsense.extensions.capitalizeFirstLetterOfEachWord
import us.ixdelin.uvsense.utils.Country
import us.ixdelin.uvsense.utils.LocaleManager
import us.ixdelin.uvsense.utils.getSpannableBoldHeading
import us.ixdelin.uvsense.views.CustomFontTextView

class SelectCountryFragment : BaseFragment() {

    companion object {
        private val BC_COUNTRY_CODE = "bundle_code_country_code"

        /**
         * A null or unknown code leaves nothing preselected and the Next button disabled.
         */
        fun getInstance(countryCode: String?): SelectCountryFragment {
            val f = SelectCountryFragment()
            val b = Bundle()
            b.putString(BC_COUNTRY_CODE, countryCode)
            f.arguments = b
            return f
        }
    }

    /**
     * Taken when the fragment is constructed, and every text below comes from this context rather
     * than from the fragment's resources.
     */
    private val langContext: Context = UVPApp.appContext.languageContext

    interface SelectCountryListener {
        fun nextButtonInSelectCountryClicked(country: Country)
    }

    private var activityInteractionListener: SelectCountryListener? = null

    private var selectedCountry: Country? = null

    /**
     * Filtered once at construction to countries flagged showInList.
     */
    private var countryListToShow = LocaleManager.countryList.filter { it.showInList }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_country, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only matches within the filtered list, so the code of a hidden country yields null.
        selectedCountry = arguments?.getString(BC_COUNTRY_CODE)?.let { countryCode ->
            countryListToShow.firstOrNull { it.code == countryCode }
        }

        setTextsDynamically()

        setupView()
        setListeners()
    }

    private fun setListeners() {
        // Does nothing until a country is selected, or once the listener has been cleared on
        // detach.
        nextTextBtn.setOnClickListener {
            selectedCountry?.let { country ->
                activityInteractionListener?.nextButtonInSelectCountryClicked(country)
            }
        }

        // Runs once after the first layout and then removes itself. The bottom shadow stays hidden
        // only when the content height equals the scroll view height.
        selectCountryScrollView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val scrollViewHeight = selectCountryScrollView.height
                val scrollViewContentHeight = selectCountryScrollView.getChildAt(0).height

                scrollViewShadowTop.visibility = View.INVISIBLE

                scrollViewShadowBottom.visibility = if (scrollViewHeight == scrollViewContentHeight) View.INVISIBLE else View.VISIBLE

                selectCountryScrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        selectCountryScrollView.setOnScrollChangeListener({ _, _, scrollY, _, _ ->
            if (scrollY == 0) {
                scrollViewShadowTop.visibility = View.INVISIBLE
            } else {
                scrollViewShadowTop.visibility = View.VISIBLE
            }

            // diff is the content bottom minus the visible bottom. For example, content bottom
            // 1200, height 800 and scrollY 400 give 0, so the end is reached and the bottom shadow
            // is removed.
            val diff = selectCountryScrollView.getChildAt(selectCountryScrollView.childCount - 1).bottom -
                    (selectCountryScrollView.height + selectCountryScrollView.scrollY)
            if (diff == 0) {
                scrollViewShadowBottom.visibility = View.GONE
            } else {
                scrollViewShadowBottom.visibility = View.VISIBLE
            }
        })
    }

    private fun setupView() {
        // Sorted by the localised display strings, so the order depends on the current language.
        val itemList = countryListToShow.map { langContext.getString(it.nameKey).capitalizeFirstLetterOfEachWord() }.sortedBy { it }

        // Passed as defaultSelected by its display name, not by its code.
        val selectedItemList = selectedCountry?.let {
            listOf(langContext.getString(it.nameKey).capitalizeFirstLetterOfEachWord())
        } ?: emptyList()

        setupScrollView(itemList, selectCountryScrollView, object : ScrollViewClickListener {
            override fun onItemClicked(position: Int) {
                // Rebuilds the sorted names to turn the position into a name, then finds the
                // Country by that name. If two countries share a display name, the first in
                // countryListToShow wins.
                val clickedItem = countryListToShow.map { langContext.getString(it.nameKey).capitalizeFirstLetterOfEachWord() }.sortedBy { it }[position]

                selectedCountry = countryListToShow.firstOrNull {
                    langContext.getString(it.nameKey).capitalizeFirstLetterOfEachWord() == clickedItem
                }

                toggleNextButtonState(nextTextBtn, true)
            }
        }, canMultiSelect = false, defaultSelected = selectedItemList)

        // Next starts enabled only when a preselected country was found.
        if (selectedItemList.isEmpty())
            toggleNextButtonState(nextTextBtn, false)
    }

    fun setTextsDynamically() {
        val selectMsg = langContext.getString(R.string.country)
        headerText.text = getSpannableBoldHeading(langContext.getString(R.string.select_your, selectMsg), selectMsg)

        nextTextBtn.text = langContext.getString(R.string.next_text)
    }

    /**
     * Rebuilds the sorted names the same way as setupView and onItemClicked, so the new labels
     * match the positions used on click.
     */
    override fun resetAllTexts() {
        setTextsDynamically()
        val itemList = countryListToShow.map { langContext.getString(it.nameKey).capitalizeFirstLetterOfEachWord() }.sortedBy { it }

        resetScrollViewTexts(itemList, selectCountryScrollView)
    }

    /**
     * Throws unless the host implements SelectCountryListener, so the fragment only works inside
     * such an activity.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is SelectCountryListener)
            activityInteractionListener = context
        else
            throw RuntimeException("$context must implement SelectCountryListener")
    }

    fun toggleNextButtonState(nextTextBtn: TextView, enable: Boolean) {
        nextTextBtn.isEnabled = enable
        if (enable)
            // isEnabled is set first, so clicks are also blocked while the button shows light
            // grey.
            nextTextBtn.textColor = resources.getColor(R.color.highlight_blue, null)
        else
            nextTextBtn.textColor = resources.getColor(R.color.light_grey, null)
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach so the fragment no longer holds a reference to the activity.
        activityInteractionListener = null
    }
}
