// Stand-in for MPAndroidChart's com.github.mikephil.charting.components: axes, limit lines, legend
// and description keep the settings the app gives them.
package com.github.mikephil.charting.components

import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Typeface
import com.github.mikephil.charting.formatter.IAxisValueFormatter

abstract class ComponentBase {
    var isEnabled = true
    var textColor = Color.BLACK
    var textSize = 10f
    var typeface: Typeface? = null
}

class Description : ComponentBase() {
    /**
     * This starts empty here, while MPAndroidChart's Description starts as "Description Label" and
     * shows it until the app changes or disables it.
     */
    var text = ""
}

class Legend : ComponentBase()

class LimitLine(val limit: Float, var label: String) : ComponentBase() {
    enum class LimitLabelPosition { LEFT_TOP, RIGHT_TOP }

    var lineColor = Color.RED
    var lineWidth = 2f
    var labelPosition = LimitLabelPosition.RIGHT_TOP
    var dashPathEffect: DashPathEffect? = null

    fun enableDashedLine(lineLength: Float, spaceLength: Float, phase: Float) {
        dashPathEffect = DashPathEffect(floatArrayOf(lineLength, spaceLength), phase)
    }
}

abstract class AxisBase : ComponentBase() {
    var valueFormatter: IAxisValueFormatter? = null
    var gridColor = Color.GRAY
    var gridLineWidth = 1f
    var axisLineColor = Color.GRAY
    /** NaN: taken from the data. */
    var axisMinimum = Float.NaN
    var axisMaximum = Float.NaN
    var isGranularityEnabled = false
    var granularity = 1f
    var labelCount = 6
    var isDrawLabelsEnabled = true
    var isDrawGridLinesEnabled = true
    var isDrawAxisLineEnabled = true
    val limitLines = mutableListOf<LimitLine>()

    fun setDrawLabels(enabled: Boolean) { isDrawLabelsEnabled = enabled }
    fun setDrawGridLines(enabled: Boolean) { isDrawGridLinesEnabled = enabled }
    fun setDrawAxisLine(enabled: Boolean) { isDrawAxisLineEnabled = enabled }
    fun addLimitLine(line: LimitLine) { limitLines.add(line) }
    fun removeAllLimitLines() = limitLines.clear()
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM }

    var position = XAxisPosition.TOP
}

class YAxis(val axisDependency: AxisDependency = AxisDependency.LEFT) : AxisBase() {
    enum class AxisDependency { LEFT, RIGHT }
}
