/*
 * Fills one sensor list row from a SensorDetails: name, area, last-used text, and a scan count
 * with a singular or plural label, plus the row's click handler. The row separator is hidden on
 * the last row and restored on any other row, because the same view holder is rebound to different
 * positions.
 */
package us.ixdelin.uvsense.viewHelpers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.support.v7.widget.RecyclerView
import android.view.View
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.views.CustomFontTextView

class SensorViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tvSensorName = itemView.findViewById(R.id.tv_sensor_name) as CustomFontTextView
    private val tvSensorArea = itemView.findViewById(R.id.tv_sensor_area) as CustomFontTextView
    private val tvSensorScanNum = itemView.findViewById(R.id.tv_sensor_usage_num) as CustomFontTextView
    private val tvLastUsed = itemView.findViewById(R.id.tv_sensor_last_used) as CustomFontTextView

    fun bind(sensorDetails: SensorDetails, isLast : Boolean) {
        val r = UVPApp.appContext.languageContext.resources
        val scansString: String = r.getString(R.string.scans)
        val scanString: String = r.getString(R.string.scan)
        var sensorScans = scansString
        // Counts of 0 or 1, and any negative count, take the singular string: 1 gives "1 " plus
        // the scan string, while 3 gives "3 " plus the scans string.
        if (sensorDetails.sensorScanNum <= 1) {
            sensorScans = scanString
        }
        tvSensorName.text = sensorDetails.sensorName
        tvSensorArea.text = sensorDetails.sensorArea
        tvSensorScanNum.text = "${sensorDetails.sensorScanNum} " + sensorScans
        tvLastUsed.text = sensorDetails.lastUsed

        // A null clickListener replaces any listener left over from an earlier bind.
        itemView.setOnClickListener(sensorDetails.clickListener)
        if (isLast) {
            // Hide the separator below the last item
            var itemSeparator = itemView.findViewById<View>(R.id.item_separator)
            if (itemSeparator != null) {
                var alpha = ObjectAnimator.ofFloat(itemSeparator, View.ALPHA, 0f)
                // A zero duration makes the fade end at once, and onAnimationEnd then takes the
                // separator out of layout with GONE.
                alpha.duration = 0
                alpha.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        itemSeparator.visibility = View.GONE
                    }
                })
                alpha.start()
            }
        } else {
            // Restore the separator on rows that are not last
            val itemSeparator = itemView.findViewById<View>(R.id.item_separator)
            if (itemSeparator != null) {
                // Alpha and visibility are both reset, because a row bound earlier as the last one
                // still has alpha 0 and GONE.
                itemSeparator.alpha = 1f
                itemSeparator.visibility = View.VISIBLE
            }
        }
    }
}
