/*
 * Fills a RecyclerView with one row per Trend, plus an optional trailing info row. A trend with
 * exactly one trendValues entry uses the day layout and bindDay. Any other size uses the non-day
 * layout, and the info position uses the understand-data layout with bindInfo. Assigning trends
 * sets the shared dataReload flag and redraws every row.
 */
package us.ixdelin.uvsense.controllers.trends

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import us.ixdelin.uvsense.R

class TrendsAdapter(val showInfoTile: Boolean) : RecyclerView.Adapter<TrendsViewHolder>() {

    companion object {
        const val TREND_TYPE_DAY = 1
        const val TREND_TYPE_NON_DAY = 2
        const val TREND_TYPE_INFO = 3
        /**
         * Lives in the companion, so all adapter instances share it; each trends assignment sets
         * it to true.
         */
        var dataReload = false

    }


    var trends: List<Trend> = listOf()
        set(value) {
            field = value
            dataReload = true
            notifyDataSetChanged()
        }

    override fun getItemViewType(position: Int): Int {
        // For example, three trends with showInfoTile true give trend rows at positions 0 to 2 and
        // TREND_TYPE_INFO at position 3.
        return if (position < trends.size) {
            if (trends[position].trendValues.size == 1) TREND_TYPE_DAY else TREND_TYPE_NON_DAY
        } else TREND_TYPE_INFO
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrendsViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = when (viewType) {
            TREND_TYPE_DAY -> inflater.inflate(R.layout.list_item_trends_day, parent, false)
            TREND_TYPE_NON_DAY -> inflater.inflate(R.layout.list_item_trends_non_day, parent, false)
            else -> inflater.inflate(R.layout.layout_trend_understand_data, parent, false)
        }
        return TrendsViewHolder(view)
    }

    // The info tile, when shown, is an extra row after the trends
    override fun getItemCount(): Int = trends.size + if (showInfoTile) 1 else 0

    override fun onBindViewHolder(viewHolder: TrendsViewHolder, position: Int) {
        if (position < trends.size) {
            val trend = trends[position]
            // Only sizes 1 and 2 are bound here, while getItemViewType gives every size other than
            // 1 the non-day layout.
            when (trend.trendValues.size) {
                1 -> viewHolder.bindDay(trend)
                2 -> viewHolder.bindNonDay(trend)
            }
        } else {
            viewHolder.bindInfo()
        }

    }
}
