/*
 * Shows a list of ConditionalDailyProduct items, one inflated list_item_skin_daily_advice row
 * each. Every row gets its item, its position and the list size, along with the three callbacks.
 * The list is read as given, and nothing here changes it or reports changes.
 */
package us.ixdelin.uvsense.viewHelpers

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.models.ConditionalDailyProduct

class SkinAdviceDailyProductAdapter(val list: List<ConditionalDailyProduct>, val listener: (ConditionalDailyProduct) -> Unit, private val leftClick : (Int)->Unit, private val rightClick: (Int) -> Unit) : RecyclerView.Adapter<SkinAdviceDailyProductVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): SkinAdviceDailyProductVH {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.list_item_skin_daily_advice, parent, false)
        return SkinAdviceDailyProductVH(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder : SkinAdviceDailyProductVH, position : Int) {
        // itemCount is passed so the holder can hide the left arrow on the first row and the right
        // arrow on the last.
        holder.bind(list[position], position, itemCount, listener, leftClick, rightClick)
    }

}
