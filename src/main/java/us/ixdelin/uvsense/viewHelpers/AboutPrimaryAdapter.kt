/*
 * Supplies a RecyclerView with one row per AboutPrimaryData entry, inflating
 * list_item_about_primary and passing the tap callback to each holder, which then fills the row.
 */
package us.ixdelin.uvsense.viewHelpers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.models.AboutPrimaryData

class AboutPrimaryAdapter(private val onItemTapped: (name: String, url: String) -> Unit) : RecyclerView.Adapter<AboutPrimaryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AboutPrimaryViewHolder {
        return AboutPrimaryViewHolder(onItemTapped, LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_about_primary, parent,false))
    }

    override fun getItemCount(): Int {
        return AboutPrimaryData.values().size
    }

    override fun onBindViewHolder(holder: AboutPrimaryViewHolder, position: Int) {
        // Looks up the entry whose id equals the position, so ids must run from 0 to size-1; if
        // none matches, the holder gets null.
        val item = AboutPrimaryData.values().firstOrNull{ it.id == position}
        holder.bind(item, position, AboutPrimaryData.values().size == position+1)
    }

}
