/*
 * Fills one primary About row from an AboutPrimaryData entry: its icon, its title text and a click
 * handler that passes the entry's value and url to the callback, then hides the divider on the
 * last row.
 */
package us.ixdelin.uvsense.viewHelpers

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.models.AboutPrimaryData
import us.ixdelin.uvsense.views.CustomFontTextView

class AboutPrimaryViewHolder(val onItemTapped: (name: String, url: String) -> Unit, itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(aboutDataItem: AboutPrimaryData?, position: Int, isLast: Boolean) {
        // With a null entry the icon, title and click handler are left untouched.
        if(aboutDataItem!=null) {
            itemView.findViewById<ImageView>(R.id.icon).setImageResource(aboutDataItem.imageResource)
            itemView.findViewById<CustomFontTextView>(R.id.header_title).text = aboutDataItem.value
            itemView.setOnClickListener { onItemTapped.invoke(aboutDataItem.value, aboutDataItem.url) }
        }
        if(isLast) {
            itemView.findViewById<View>(R.id.list_item_about_primary_divider).visibility = View.GONE
        }
    }

}
