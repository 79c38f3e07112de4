/*
 * Binds one row of the trends RecyclerView in one of three layouts: a single-value day row, a
 * two-value row with minimum and maximum, or an info panel of fixed messages. The two value
 * binders copy a Trend's icon and label, then each trend value's label, highlight text and
 * highlight color, into synthetic view references. The info panel reads and then clears the shared
 * TrendsAdapter.dataReload flag. After a reload it opens expanded once, and afterwards it toggles
 * through animateShow and animateHide.
 */
package us.ixdelin.uvsense.controllers.trends

import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.support.v7.widget.RecyclerView
import kotlinx.android.synthetic.main.list_item_trend_day.view.*
import kotlinx.android.synthetic.main.list_item_trend_info.view.*
import kotlinx.android.synthetic.main.list_item_trend_non_day.view.*
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.extensions.animateHide
import us.ixdelin.uvsense.extensions.animateShow
import us.ixdelin.uvsense.extensions.dpToPixel
import us.ixdelin.uvsense.views.CustomFontTextView

class TrendsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Day rows read only trendValues[0], so an empty trendValues list throws
     * IndexOutOfBoundsException.
     */
    fun bindDay(trend: Trend) {
        itemView.apply {
            with(context) {
                iv_indicator_type_day.setImageResource(trend.indicatorDrawableId)
                tv_indicator_label_day.text = getString(trend.indicatorLabel)

                // A label id of zero or less means no label. The text is then cleared rather than
                // resolved, so a recycled holder does not keep the previous row's label.
                if (trend.trendValues[0].valueLabelDay > 0)
                    tv_indicator_value_day.text = getString(trend.trendValues[0].valueLabelDay)
                else
                    tv_indicator_value_day.text = null

                tv_highlight_indicator_value_day.text = trend.trendValues[0].highlightValue
                tv_highlight_indicator_value_day.setTextColor(getColor(trend.trendValues[0].highlightColor))
            }
        }
    }

    /**
     * Non-day rows need at least two trend values: index 0 fills the min views and index 1 the max
     * views. Both take their label from valueLabelDay.
     */
    fun bindNonDay(trend: Trend) {
        itemView.apply {
            with(context) {
                iv_indicator_type_non_day.setImageResource(trend.indicatorDrawableId)
                tv_indicator_label_non_day.text = getString(trend.indicatorLabel)

                if (trend.trendValues[0].valueLabelDay > 0)
                    tv_indicator_value_min_non_day.text = getString(trend.trendValues[0].valueLabelDay)
                else
                    tv_indicator_value_min_non_day.text = null

                tv_indicator_highlight_value_min_non_day.text = trend.trendValues[0].highlightValue
                tv_indicator_highlight_value_min_non_day.setTextColor(getColor(trend.trendValues[0].highlightColor))

                if (trend.trendValues[1].valueLabelDay > 0)
                    tv_indicator_value_max_non_day.text = getString(trend.trendValues[1].valueLabelDay)
                else
                    tv_indicator_value_max_non_day.text = null

                tv_indicator_highlight_value_max_non_day.text = trend.trendValues[1].highlightValue
                tv_indicator_highlight_value_max_non_day.setTextColor(getColor(trend.trendValues[1].highlightColor))
            }
        }
    }

    fun bindInfo() {

        itemView.apply {
            val container = tv_display_data_instruction
            val messages = arrayOf(R.string.your_uv_dose_over100_msg2, R.string.uv_index_over4_msg,
                    R.string.aqi_below60, R.string.pollen_over2_msg, R.string.stats_text_nodata)
            val msgNum = messages.size

            // Rows are rebuilt on every bind, so clearing first keeps a recycled holder from
            // piling up duplicate messages.
            container.removeAllViews()
            val context = context
            for (i in 0 until msgNum) {
                val res = messages[i]
                val rowView = LayoutInflater.from(context).inflate(R.layout.list_item_trend_info_row, container, false)
                val tvMsgData = rowView.findViewById<CustomFontTextView>(R.id.tv_trend_info)
                tvMsgData.text = context.getString(res)
                if (i < msgNum - 1)
                    // Every row but the last gets 10dp of bottom padding. With five messages, rows
                    // 0 to 3 are padded and row 4 is not.
                    rowView.setPadding(0, 0, 0, 10.dpToPixel().toInt())

                container.addView(rowView)
            }

            // After a reload the panel appears fully opaque at once through a zero-duration fade,
            // and the arrow is rotated 180 degrees. The flag is reset so later binds leave the
            // panel's state alone.
            if (TrendsAdapter.Companion.dataReload) {

                with(container) {
                    visibility = View.VISIBLE
                    alpha = 0.0f
                    val objectAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 1.0f)
                    objectAnimator.duration = 0
                    objectAnimator.start()
                }

                iv_show_hide.rotation = 180.0f
                TrendsAdapter.dataReload = false
            }

            // The title and the arrow share this toggle, which picks hide or show from the
            // container's current visibility.
            val action = {
                if (container.visibility == View.VISIBLE)
                    container.animateHide(iv_show_hide)
                else
                    container.animateShow(iv_show_hide)
            }

            tv_display_data_title.setOnClickListener { action() }
            iv_show_hide.setOnClickListener { action() }
        }

    }
}
