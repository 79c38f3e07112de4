// Stand-in for MPAndroidChart's com.github.mikephil.charting.data: entries, data sets and chart data
// keep what is plotted and its style.
package com.github.mikephil.charting.data

import android.graphics.Color
import android.graphics.drawable.Drawable
import com.github.mikephil.charting.components.YAxis

open class Entry(var x: Float, var y: Float)

class BarEntry(x: Float, y: Float) : Entry(x, y)

class RadarEntry(value: Float) : Entry(0f, value) {
    val value: Float get() = y
}

abstract class DataSet<T : Entry>(val values: List<T>, var label: String) {
    var colors: MutableList<Int> = mutableListOf(Color.rgb(140, 234, 255))
    var color: Int
        get() = colors[0]
        set(v) { colors = mutableListOf(v) }
    var axisDependency = YAxis.AxisDependency.LEFT
    var isDrawValuesEnabled = true
    var lineWidth = 1f
    var fillColor = Color.rgb(140, 234, 255)
    var fillDrawable: Drawable? = null
    var isDrawFilledEnabled = false

    fun setDrawValues(enabled: Boolean) { isDrawValuesEnabled = enabled }
    fun setDrawFilled(enabled: Boolean) { isDrawFilledEnabled = enabled }
}

class LineDataSet(values: List<Entry>, label: String) : DataSet<Entry>(values, label) {
    enum class Mode { LINEAR, HORIZONTAL_BEZIER }

    var mode = Mode.LINEAR
    var isDrawCirclesEnabled = true
    var isDrawCircleHoleEnabled = true
    var isHorizontalHighlightIndicatorEnabled = true
    var isHighlightIndicatorsEnabled = true

    fun setDrawCircles(enabled: Boolean) { isDrawCirclesEnabled = enabled }
    fun setDrawCircleHole(enabled: Boolean) { isDrawCircleHoleEnabled = enabled }
    fun setDrawHorizontalHighlightIndicator(enabled: Boolean) { isHorizontalHighlightIndicatorEnabled = enabled }
    fun setDrawHighlightIndicators(enabled: Boolean) { isHighlightIndicatorsEnabled = enabled; isHorizontalHighlightIndicatorEnabled = enabled }
}

class BarDataSet(values: List<BarEntry>, label: String) : DataSet<BarEntry>(values, label)

class RadarDataSet(values: List<RadarEntry>, label: String) : DataSet<RadarEntry>(values, label)

/** Bounds are computed from the data sets on each read, so notifyDataChanged has nothing to redo. */
abstract class ChartData<T : DataSet<*>>(sets: List<T>) {
    val dataSets: MutableList<T> = sets.toMutableList()
    private val all get() = dataSets.flatMap { it.values }
    /**
     * With no entries every bound here is 0, whereas MPAndroidChart's ChartData keeps its starting
     * extremes of Float.MAX_VALUE and its negative.
     */
    val xMin get() = all.minOfOrNull { it.x } ?: 0f
    val xMax get() = all.maxOfOrNull { it.x } ?: 0f
    val yMin get() = all.minOfOrNull { it.y } ?: 0f
    val yMax get() = all.maxOfOrNull { it.y } ?: 0f

    fun notifyDataChanged() {}
}

class LineData(vararg sets: LineDataSet) : ChartData<LineDataSet>(sets.toList())

class BarData(vararg sets: BarDataSet) : ChartData<BarDataSet>(sets.toList()) {
    var barWidth = 0.85f
}

class RadarData(vararg sets: RadarDataSet) : ChartData<RadarDataSet>(sets.toList())
