/*
 * Shows a pollen card with an index value, a colored description and up to three top pollen types.
 * Every constructor inflates the layout and starts the card in the no-data layout. setPollenData
 * switches between the no-data and data layouts and keeps the last accepted Pollen in a field.
 * resetAllTexts reloads the label strings from the app's language context, then replays that
 * stored Pollen so the card is drawn again.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import kotlinx.android.synthetic.main.card_pollen_count.view.*
import org.jetbrains.anko.textColorResource
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.setMargin
import us.ixdelin.uvsense.models.Pollen
import us.ixdelin.uvsense.models.PollenType
import us.ixdelin.uvsense.models.SpecificPollenInfo
import us.ixdelin.uvsense.utils.getPollenDescTextAndColor
import us.ixdelin.uvsense.utils.Log

class PollenCardView : FrameLayout {
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    /**
     * Holds the last Pollen that setPollenData accepted, and null while the no-data layout shows;
     * resetAllTexts reads it to redraw.
     */
    private var pollen: Pollen? = null

    /**
     * The addView call must come first, because the synthetic view properties used after it look
     * up children of this view. Labels come from UVPApp's languageContext rather than the view's
     * own context.
     */
    private fun initView(context: Context) {
        addView(View.inflate(context, R.layout.card_pollen_count, null))
        tv_pollen_label.text = UVPApp.appContext.languageContext.getString(R.string.pollen_index)
        tv_pollen_unavailable_text.text = UVPApp.appContext.languageContext.getString(R.string.pollen_unavailable_text)
        setupForNoPollenData()
    }

    /**
     * Applies the header values first, then picks how many top-pollen items to show from the size
     * of topPollens.
     */
    fun setPollenData(pollen: Pollen?) {
        // Float.MIN_VALUE is treated as a no-data marker, the same as null. Either one clears
        // this.pollen, so resetAllTexts keeps the no-data layout.
        if (pollen == null || pollen.index == Float.MIN_VALUE.toDouble()) {
            this.pollen = null
            setupForNoPollenData()
            return
        }

        this.pollen = pollen
        tv_pollen_unavailable_text.visibility = View.GONE
        tv_pollen_label.setMargin(resources.getDimension(R.dimen._2dp).toInt(), null, 0)
        // The pair holds the description text in first and a color resource id in second.
        val pollenDescTextAndColor = getPollenDescTextAndColor(pollen.index)

        tv_pollen_text_val.visibility = View.VISIBLE
        tv_pollen_text_val.text = pollenDescTextAndColor.first
        tv_pollen_text_val.textColorResource = pollenDescTextAndColor.second

        tv_pollen_val.visibility = View.VISIBLE
        Log.e("PollenCardView","pollenIndex: ${pollen.index}, pollenIndex3Digits: ${pollen.index}")
        tv_pollen_val.text = "${pollen.index}"

        view_separator_one.visibility = View.VISIBLE
        // This is null when topPollens is null, and null matches none of the 0, 1 or 2 branches
        // below.
        val topPollenCount = pollen.topPollens?.count()

        // For example, a count of 2 shows pollen_one, pollen_two and the first vertical separator,
        // and hides pollen_three and the second separator.
        if(topPollenCount == 0) {
            hidePollenTypeDetails()
            view_separator_one.visibility = View.GONE
        } else if(topPollenCount == 1) {
            pollen_one.visibility = View.VISIBLE
            pollen_two.visibility = View.GONE
            pollen_three.visibility = View.GONE
            view_vertical_separator_one.visibility = View.GONE
            view_vertical_separator_two.visibility = View.GONE
            setListItemValues(pollen_one, pollen.topPollens!![0]!!)
        } else if(topPollenCount == 2) {
            pollen_one.visibility = View.VISIBLE
            pollen_two.visibility = View.VISIBLE
            view_vertical_separator_one.visibility = View.VISIBLE
            // Only the two-item layout sets this top margin on the second item.
            pollen_two.setMargin(topMargin = resources.getDimension(R.dimen._25dp).toInt())
            pollen_three.visibility = View.GONE
            view_vertical_separator_two.visibility = View.GONE
            setListItemValues(pollen_one, pollen.topPollens!![0]!!)
            setListItemValues(pollen_two, pollen.topPollens!![1]!!)
        } else {
            // more than 2 (or no list), show the first three items
            pollen_one.visibility = View.VISIBLE
            pollen_two.visibility = View.VISIBLE
            view_vertical_separator_one.visibility = View.VISIBLE
            pollen_three.visibility = View.VISIBLE
            view_vertical_separator_two.visibility = View.VISIBLE
            setListItemValues(pollen_one, pollen.topPollens!![0]!!)
            setListItemValues(pollen_two, pollen.topPollens!![1]!!)
            setListItemValues(pollen_three, pollen.topPollens!![2]!!)
        }
    }

    /**
     * Hides all three item views and both vertical separators; the no-data layout and a zero count
     * both use it.
     */
    private fun hidePollenTypeDetails() {
        pollen_one.visibility = View.GONE
        pollen_two.visibility = View.GONE
        view_vertical_separator_one.visibility = View.GONE
        pollen_three.visibility = View.GONE
        view_vertical_separator_two.visibility = View.GONE
    }

    /**
     * Looks up the PollenType from the id, then fills the item's type label, its count text and
     * its icon from that type.
     */
    private fun setListItemValues(listItem: View, pollenInfo: SpecificPollenInfo) {
        val pollenTypeFromId = PollenType.getTypeFromId(pollenInfo.pollenTypeId)
        listItem.findViewById<CustomFontTextView>(R.id.tv_pollen_type).text = pollenTypeFromId.value
        listItem.findViewById<CustomFontTextView>(R.id.tv_pollen_name).text = "${pollenInfo.pollenCount}"
        val image = listItem.findViewById<ImageView>(R.id.iv_pollen_icon)
        image.setImageResource(pollenTypeFromId.imageResource)
    }

    /**
     * Shows the unavailable text and hides the value, the description, the separator and every
     * item. It also sets the header wrapper's margins from the same 5dp dimension.
     */
    private fun setupForNoPollenData() {
        tv_pollen_unavailable_text.visibility = View.VISIBLE
        tv_pollen_text_val.visibility = View.GONE
        tv_pollen_val.visibility = View.GONE
        view_separator_one.visibility = View.GONE
        hidePollenTypeDetails()
        val bottomPadding = resources.getDimension(R.dimen._5dp).toInt()
        cl_header_wrapper.setMargin(bottomPadding,null, bottomPadding)
    }

    /**
     * Used to refresh the card's strings from the current language context.
     */
    fun resetAllTexts() {
        val languageContext = UVPApp.appContext.languageContext

        tv_pollen_label.text = languageContext.getString(R.string.pollen_index)
        tv_pollen_unavailable_text.text = languageContext.getString(R.string.pollen_unavailable_text)
        // Re-running setPollenData with the stored value rebuilds either layout, and the
        // description text is fetched again from getPollenDescTextAndColor.
        this.setPollenData(this.pollen)
    }
}
