/*
 * Holds one sensor row's display values and optional click handler.
 */
package us.ixdelin.uvsense.viewHelpers

import android.view.View

data class SensorDetails(val sensorName : String, val sensorArea : String, var sensorScanNum : Int, var lastUsed : String, val clickListener : ((View) -> Unit)?
)
