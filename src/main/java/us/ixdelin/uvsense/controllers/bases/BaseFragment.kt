/*
 * Base class for the app's fragments. On creation it tags the screen view (skipping the home
 * screen) and loads two Muli typefaces. From attach to detach it listens for local broadcasts, so
 * subclasses can relabel texts or reload data. Its main helper fills a ScrollView with one styled
 * row per string and tracks the rows in two lists for single or multi selection, restyling them
 * through updateListItemState. The typefaces from onCreate must exist before any row is styled,
 * and both row lists are emptied when the view is destroyed.
 */
package us.ixdelin.uvsense.controllers.bases

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.TextViewCompat
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import org.jetbrains.anko.childrenSequence
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.analytics.ScreenTag
import us.ixdelin.uvsense.analytics.tagScreenView
import us.ixdelin.uvsense.controllers.landingPages.HomeScreenFragment
import us.ixdelin.uvsense.views.CustomFontTextView

abstract class BaseFragment : Fragment() {
    lateinit var muliSemiBold: Typeface
    lateinit var muliExtraBold: Typeface
    /**
     * Holds every row created by setupScrollView during the current view lifetime, across all
     * calls; resetScrollViewItems walks this list to unselect them.
     */
    private val itemTextViewList: MutableList<TextView> = ArrayList()
    /**
     * Holds the rows currently selected, but only in multi-select mode; single-select clicks
     * restyle rows without touching this list.
     */
    internal val selectedItemList: MutableList<TextView> = ArrayList()

    /**
     * Called when the language-change broadcast arrives, so subclasses can reapply their localized
     * texts, for example through resetScrollViewTexts.
     */
    abstract fun resetAllTexts()

    /** The support Fragment lacks requireView(): the view, or IllegalStateException before onCreateView. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    interface ScrollViewScrollListener {
        fun onScrollTop()
        fun onScrollBottom()
    }

    interface ScrollViewClickListener {
        fun onItemClicked(index: Int)
    }

    private val newDataBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only data broadcasts that arrive while the fragment is added to its activity trigger
            // the subclass refresh.
            if (isAdded && intent.action == "API_DATA_RECEIVED") {
                refreshViewOnNewLocationData()
            }
        }
    }


    private val languageChangeBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "LANGUAGE_CHANGE_BROADCAST")
                resetAllTexts()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Retrieve Screen Tag and tag the screen view, except for the home screen
        val screenTag = ScreenTag.getScreenTag(this.javaClass.name)
        if (screenTag != null && screenTag.className != HomeScreenFragment::class.java.name) {
            tagScreenView(screenTag)
        }

        muliSemiBold = Typeface.createFromAsset(activity?.assets, "fonts/MuliSemiBold.ttf")
        muliExtraBold = Typeface.createFromAsset(activity?.assets, "fonts/MuliExtraBold.ttf")

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Both receivers are registered here and removed in onDetach, so broadcasts reach the
        // fragment only while it is attached; the context is assumed non-null.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(
            languageChangeBroadcastReceiver, IntentFilter().apply { addAction(
                "LANGUAGE_CHANGE_BROADCAST") })

        LocalBroadcastManager.getInstance(context).registerReceiver(
            newDataBroadcastReceiver, IntentFilter().apply { addAction(
                "API_DATA_RECEIVED") })
    }
    override fun onDetach() {
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(languageChangeBroadcastReceiver)
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(newDataBroadcastReceiver)
        super.onDetach()
    }

    /**
     * Does nothing by default; subclasses override it to redraw when the data broadcast arrives.
     */
    open fun refreshViewOnNewLocationData() {

    }

    override fun onDestroyView() {
        // Drops references to rows of the destroyed view, so a later setupScrollView on a new view
        // starts from empty lists.
        itemTextViewList.clear()
        selectedItemList.clear()
        super.onDestroyView()
    }

    /**
     * Setup ScrollView with a list of values
     * @param itemList list of items
     * @param scrollView ScrollView layout
     * @param scrollViewClickListener callback trigered whenever any item is clicked
     * @param canMultiSelect Check if multiple items can be selected
     * @param defaultSelected List of items that should be selected by default
     * @param scrollViewScrollListener Callback for the list reaching one of its ends (currently unused)
     */
    fun setupScrollView(itemList: List<String>
                        , scrollView: ScrollView
                        , scrollViewClickListener: ScrollViewClickListener
                        , canMultiSelect: Boolean = false
                        , defaultSelected: List<String> = ArrayList()
                        , scrollViewScrollListener: ScrollViewScrollListener? = null
    ) {
        // All rows are stacked end-aligned in one vertical LinearLayout, which becomes the
        // ScrollView's child; resetScrollViewTexts relies on this structure.
        val scrollLayout = LinearLayout(activity)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT).also { it.gravity = Gravity.END }
        scrollLayout.layoutParams = layoutParams
        scrollLayout.orientation = LinearLayout.VERTICAL


        val padding = resources.getDimension(R.dimen._10dp)
        itemList.forEachIndexed { index, itemText ->
            val itemTextView = CustomFontTextView(context!!).also { itemTextView ->
                itemTextView.layoutParams = layoutParams
                itemTextView.gravity = Gravity.END
                itemTextView.setPadding(0, padding.toInt(), 0, padding.toInt())
                itemTextView.maxLines = 1
                itemTextView.ellipsize = TextUtils.TruncateAt.END
                itemTextView.textDirection = View.TEXT_DIRECTION_LOCALE
                itemTextView.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                itemTextView.text = itemText
                // Reassigning the params applies the fixed _50dp row height, which gives the
                // autosizing below a bounded box; a negative dimension leaves the height
                // unchanged.
                itemTextView.layoutParams = itemTextView.layoutParams.also { params ->
                    resources.getDimension(R.dimen._50dp).toInt().takeIf { it >= 0 }
                        ?.let { params.height = it }
                }
                TextViewCompat.setAutoSizeTextTypeWithDefaults(itemTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
                // Text sizes step from 22sp down to 12sp in 2sp steps (22, 20, 18, 16, 14, 12) to
                // fit the single line.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(itemTextView,
                    12,
                    22,
                    2,
                    TypedValue.COMPLEX_UNIT_SP)

                // Default selection matches by text, so a string listed twice in itemList selects
                // both rows. In single-select mode the row is only styled and is not added to
                // selectedItemList.
                if (defaultSelected.contains(itemText)) {
                    updateListItemState(itemTextView, true)
                    if (canMultiSelect)
                        selectedItemList.add(itemTextView)
                } else
                    updateListItemState(itemTextView, false)

            }
            itemTextView.onClick {
                //If multi select is true then the clicked item is toggled
                //otherwise the others are reset and the clicked item is selected
                if (canMultiSelect) {
                    if (selectedItemList.contains(itemTextView)) {
                        updateListItemState(itemTextView, false)
                        selectedItemList.remove(itemTextView)
                    } else {
                        updateListItemState(itemTextView, true)
                        selectedItemList.add(itemTextView)
                    }
                } else {
                    // Clears the style of every item in this list before selecting the clicked
                    // one.
                    scrollLayout.childrenSequence().forEach {
                        if (it is TextView) updateListItemState(it, false)
                    }
                    updateListItemState(itemTextView, true)
                }
                // The listener runs after styling and receives the row's position in itemList; for
                // example, tapping the third row reports 2.
                scrollViewClickListener.onItemClicked(index)
            }
            itemTextViewList.add(itemTextView)
            scrollLayout.addView(itemTextView)
        }

        // Each call adds a new layout, and a ScrollView accepts only one child, so the ScrollView
        // must be empty before this call.
        scrollView.addView(scrollLayout)
    }

    /**
     * Selected rows get the dark grey colour with ExtraBold, and unselected rows the lighter grey
     * with SemiBold; onCreate must already have set both typefaces.
     */
    internal fun updateListItemState(itemTextView: TextView, doSelect: Boolean) {
        if (doSelect) {
            itemTextView.textColor = resources.getColor(R.color.dark_grey_text, null)
            itemTextView.typeface = muliExtraBold
        } else {
            itemTextView.textColor = resources.getColor(R.color.grey_text2, null)
            itemTextView.typeface = muliSemiBold
        }
    }

    /**
     * Unselects every row built by setupScrollView and empties the multi-select list, without
     * calling the click listener.
     */
    internal fun resetScrollViewItems() {
        itemTextViewList.forEach { updateListItemState(it, false) }
        selectedItemList.clear()
    }

    /**
     * Update All texts inside the ScrollView
     * @param itemList New texts for the items
     * @param scrollView ScrollView layout whose items should get the new texts
     */
    fun resetScrollViewTexts(itemList: List<String>, scrollView: ScrollView) {
        // Only the ScrollView's first child is read, and only if it is a LinearLayout as built by
        // setupScrollView; otherwise nothing changes.
        if (scrollView.childCount > 0) {
            var i = 0
            val scrollLayout = scrollView.getChildAt(0)
            when (scrollLayout) {
                is LinearLayout -> scrollLayout.childrenSequence().forEach {
                    if (it is TextView)
                        it.text = itemList[i]
                    // The index advances for every child, so row n takes itemList[n]; itemList
                    // needs at least as many entries as there are rows, or the lookup throws.
                    i++
                }
            }
        }

    }

    fun closeDialog(dialog: DialogFragment?) {
        // A null dialog is ignored. Inside a BaseActivity, that activity's closeDialog handles the
        // dismissal; otherwise the dialog is dismissed allowing state loss.
        if (dialog != null) {
            (activity as? BaseActivity)?.closeDialog(dialog) ?: dialog.dismissAllowingStateLoss()
        }
    }
}
