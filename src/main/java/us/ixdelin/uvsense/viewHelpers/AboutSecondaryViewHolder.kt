/*
 * Fills one secondary About row with the entry's title and a click handler that passes its value
 * and url to the callback; the last row also loses its divider and gets a bottom margin.
 */
package us.ixdelin.uvsense.viewHelpers

import android.support.v7.widget.RecyclerView
import android.view.View

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.models.AboutSecondaryData
import us.ixdelin.uvsense.views.CustomFontTextView

class AboutSecondaryViewHolder(val onItemTapped: (name: String, url: String) -> Unit, itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(aboutDataItem: AboutSecondaryData?, position: Int, isLast: Boolean) {
        if(aboutDataItem!=null){
            itemView.findViewById<CustomFontTextView>(R.id.header_title).text = aboutDataItem.value
            itemView.setOnClickListener { onItemTapped.invoke(aboutDataItem.value, aboutDataItem.url) }
        }
        if(isLast){
            itemView.findViewById<View>(R.id.list_item_about_secondary_divider).visibility = View.GONE
            // The params are changed and then reassigned so the view lays out again with the new
            // bottom margin.
            val rcLayoutParam = itemView.layoutParams as RecyclerView.LayoutParams
            rcLayoutParam.bottomMargin = itemView.context.resources.getDimension(R.dimen._3dp).toInt()
            itemView.layoutParams = rcLayoutParam
        }
    }
}
