/*
 * Fills a grid with one cell per UVSensorLocation value, taken in values() order by position, each
 * built from grid_item_uvsense_palce with the callback that receives the tapped location.
 */
package us.ixdelin.uvsense.viewHelpers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.models.UVSensorLocation

class PlaceGridAdapter(private val onItemTapped: (item: UVSensorLocation) -> Unit) : RecyclerView.Adapter<PlaceGridViewHolder>() {

    override fun onBindViewHolder(holder: PlaceGridViewHolder, position: Int) {
        // Position indexes values() directly, so cell order follows declaration order.
        holder.bind(UVSensorLocation.values()[position])
    }

    override fun getItemCount(): Int {
        return UVSensorLocation.values().size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceGridViewHolder {
        return PlaceGridViewHolder(onItemTapped,LayoutInflater.from(parent.context).inflate(R.layout.grid_item_uvsense_palce, parent,false))
    }
}
