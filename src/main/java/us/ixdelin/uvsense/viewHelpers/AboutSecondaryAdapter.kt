/*
 * Same arrangement as the primary About list but for AboutSecondaryData entries, inflating
 * list_item_about_secondary; each holder gets the tap callback, the entry whose id matches its
 * position, and a flag for the final row.
 */
package us.ixdelin.uvsense.viewHelpers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.models.AboutSecondaryData

class AboutSecondaryAdapter(private val onItemTapped: (name: String, url: String) -> Unit) : RecyclerView.Adapter<AboutSecondaryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AboutSecondaryViewHolder {
        return AboutSecondaryViewHolder(onItemTapped, LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_about_secondary, parent,false))
    }

    override fun getItemCount(): Int {
        return AboutSecondaryData.values().size
    }

    override fun onBindViewHolder(holder: AboutSecondaryViewHolder, position: Int) {
        val item = AboutSecondaryData.values().firstOrNull{ it.id == position}
        // With three entries only position 2 satisfies 3 == 2+1, so only that row is flagged as
        // last.
        holder.bind(item,position, AboutSecondaryData.values().size == position+1)
    }

}
