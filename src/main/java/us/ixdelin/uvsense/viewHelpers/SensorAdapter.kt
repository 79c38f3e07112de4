/*
 * Backs a RecyclerView list of SensorDetails rows, each inflated from list_item_profile_type_two
 * and filled by SensorViewHolder.bind, which also learns whether its row is the last one.
 */
package us.ixdelin.uvsense.viewHelpers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import java.util.ArrayList

import us.ixdelin.uvsense.R

class SensorAdapter : RecyclerView.Adapter<SensorViewHolder>() {

    private var sensorDetailList: List<SensorDetails> = ArrayList()

    /**
     * Keeps the given list by reference and redraws every row, since notifyDataSetChanged carries
     * no per-item changes.
     */
    fun setItems(newList: List<SensorDetails>) {
        this.sensorDetailList = newList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SensorViewHolder {
        return SensorViewHolder(LayoutInflater.from(parent?.context).
                inflate(R.layout.list_item_profile_type_two, parent, false))
    }

    override fun getItemCount(): Int {
        return sensorDetailList.size
    }

    override fun onBindViewHolder(holder: SensorViewHolder, position: Int) {
        val sensorDetails = sensorDetailList[position]
        // Tells the holder whether this is the final row; with 3 items, only position 2 gets true.
        val isLastItem = (position == sensorDetailList.size - 1)
        holder.bind(sensorDetails, isLastItem)
    }

}
