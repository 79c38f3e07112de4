/*
 * Extension functions that configure MPAndroidChart bar, radar and line charts and fill them with
 * data. The radar and line charts use two steps: setUp styles the axes, adds one limit line and
 * stores a placeholder data set, and plot then swaps the data set inside that stored chart data.
 * plot must therefore run after setUp on the same chart. BarChart.setUpAndPlot and
 * LineChart.setupAndPlotParamData style the chart and assign fresh data in one call, and every
 * function here turns touch and the legend off.
 */
package us.ixdelin.uvsense.extensions

import android.graphics.Typeface
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import us.ixdelin.uvsense.R
import kotlin.math.max

/**
 * Draws each entry as two stacked bars: a full-height background bar in the inactive color, with
 * the real value drawn over it. For example, entry (3, 40) with yMax 100 gives a background bar
 * (3, 100) and a value bar (3, 40).
 */
fun BarChart.setUpAndPlot(
        entries: List<Entry>,
        @ColorRes barColorRes: Int = R.color.colorPrimaryDark,
        @ColorRes barColorResRisky: Int = R.color.risk_critical,
        @ColorRes inactiveBarColorRes: Int = R.color.colorAccentLight,
        @ColorRes gridColorRes: Int = android.R.color.transparent,
        yLimitVal: Float = 75f,
        yLimitLabel: String = "${yLimitVal.toInt()}",
        @ColorRes yLimitColor: Int = R.color.grey_text2,
        yMin: Float = 0f,
        yMax: Float = 100f
) {
    // Only the x of each entry is used here; every background bar reaches yMax whatever the
    // entry's y.
    val barEntriesFull = entries.map {
        return@map BarEntry(it.x, yMax)
    }
    val barDataSetDefault = BarDataSet(barEntriesFull, "").apply {
        // A one-color list makes every bar in the set the same color.
        colors = mutableListOf(ContextCompat.getColor(context, inactiveBarColorRes))
    }
    val barEntryRisky = entries.map {
        return@map BarEntry(it.x, it.y)
    }

    val barDataSetRisky = BarDataSet(barEntryRisky, "").apply {
        colors = mutableListOf(ContextCompat.getColor(context, barColorRes))
        setDrawValues(false)
    }
    xAxis.position = XAxis.XAxisPosition.BOTTOM
    // The x labels are hidden by painting them transparent rather than by turning label drawing
    // off.
    xAxis.textColor = ContextCompat.getColor(context, android.R.color.transparent)
    xAxis.setDrawGridLines(true)
    xAxis.setDrawAxisLine(false)
    xAxis.gridLineWidth = 0.7f
    xAxis.gridColor = ContextCompat.getColor(context, gridColorRes)

    axisRight.setDrawLabels(false)
    axisRight.setDrawAxisLine(false)
    axisRight.setDrawGridLines(true)
    axisRight.gridLineWidth = 0.7f
    axisRight.gridColor = ContextCompat.getColor(context, gridColorRes)

    axisLeft.setDrawLabels(false)
    axisLeft.setDrawAxisLine(false)
    axisLeft.setDrawGridLines(true)
    axisLeft.gridColor = ContextCompat.getColor(context, gridColorRes)
    // Padding the range by one unit on each side gives -1..101 for the defaults, so bars at yMin
    // or yMax stop short of the plot edge.
    axisLeft.axisMinimum = yMin - 1f
    axisLeft.axisMaximum = yMax + 1f

    val yLimitLine = LimitLine(yLimitVal, "").apply {
        lineColor = context.getColor(yLimitColor)
        lineWidth = 1f
        enableDashedLine(20f, 10f, 30f)
        label = yLimitLabel
        labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
        textSize = 8f
        textColor = context.getColor(yLimitColor)
    }

    // Clearing first keeps repeated calls from stacking several limit lines on the axis.
    axisLeft.removeAllLimitLines()
    axisLeft.addLimitLine(yLimitLine)


    // The background set comes first, so the value bars are drawn on top of it.
    data = BarData(barDataSetDefault, barDataSetRisky)
    // Bar width is in x units, so bars at whole-number x values leave a 0.2 gap between them.
    data.barWidth = 0.8f

    description.text = ""
    setPinchZoom(false)
    setScaleEnabled(false)
    isTouchEnabled = false
    legend.isEnabled = false
    // With zero offsets the bars fill the whole view, leaving no margin for labels.
    setViewPortOffsets(0f, 0f, 0f, 0f)
    invalidate()
}

/**
 * Styles a radar chart with fixed 0..99 value scaling and stores six zero-valued entries, so plot
 * has chart data whose data set it can replace.
 */
fun RadarChart.setUp(labels: List<String>) {
    description.isEnabled = false
    legend.isEnabled = false

    // The start angle is fixed and user rotation is off, so the axis positions never move.
    rotationAngle = 240f
    isRotationEnabled = false

    webLineWidth = 1f
    webColor = context.getColor(R.color.grey_EEEEEE)
    webAlpha = 15
    webLineWidthInner = 1f
    webColorInner = context.getColor(R.color.grey_EEEEEE)

    xAxis.setDrawLabels(true)
    xAxis.textColor = context.getColor(R.color.colorBlackLabel)
    xAxis.textSize = 9f
    xAxis.typeface = Typeface.createFromAsset(context.assets, "fonts/MuliSemiBold.ttf")
    xAxis.valueFormatter = object : IAxisValueFormatter {
        override fun getFormattedValue(value: Float, axis: AxisBase): String {
            // The x value is truncated to an index. With three labels, 2.0 gives labels[2], while
            // 4.0 fails the size check and gets the fallback text.
            val index = value.toInt()
            return if (index < labels.size) labels[index % labels.size] else "000000"
        }
    }
    xAxis.axisLineColor = context.getColor(android.R.color.transparent)
    xAxis.setDrawAxisLine(false)

    yAxis.setDrawLabels(false)
    yAxis.axisMinimum = 0f
    // The limit line at 100 lies just above this 0..99 axis range.
    yAxis.axisMaximum = 99f
    yAxis.isGranularityEnabled = true
    yAxis.granularity = 20f

    val yLimitLine = LimitLine(100f, "100%").apply {
        lineColor = context.getColor(android.R.color.holo_red_light)
        lineWidth = 1f
        enableDashedLine(20f, 10f, 0f)
    }

    yAxis.removeAllLimitLines()
    yAxis.addLimitLine(yLimitLine)

    isTouchEnabled = false

    // Six placeholder entries, the same count as plot's default list.
    val entries = List(6) { RadarEntry(0f) }
    val dataSet = RadarDataSet(entries, "myData").apply {
        setDrawFilled(false)
        setDrawValues(false)
        axisDependency = YAxis.AxisDependency.RIGHT
    }
    data = RadarData(dataSet)
    // Enlarges the drawn view by ten percent in each direction.
    scaleX = 1.1f
    scaleY = 1.1f
    invalidate()
}

/**
 * Rescales values only when one exceeds 100. max is the larger of the biggest value and 100, and
 * coeff = max / 100 divides every value. With a peak of 200, coeff is 2, a value of 150 becomes
 * 75, and the 100% limit line moves to 50. With no value above 100, coeff is 1 and nothing
 * changes. An empty list falls back to 1, then to 100, so coeff is also 1.
 */
fun RadarChart.plot(entries: List<RadarEntry> = List(6) { RadarEntry(10f) },
                    @ColorRes graphBorderColorResource: Int = R.color.colorGreen,
                    @ColorRes graphFillColorResource: Int = R.color.colorGreenLight) {

    val max = max(entries.map { it.value }.maxOrNull() ?: 1f, 100f)
    val coeff = max / 100f

    // Placing the line at 100 / coeff keeps it where an unscaled value of 100 lands after
    // rescaling.
    val yLimitLine = LimitLine(100f / coeff, "100%").apply {
        lineColor = context.getColor(android.R.color.holo_red_light)
        lineWidth = 1f
        enableDashedLine(20f, 10f, 0f)
    }
    yAxis.removeAllLimitLines()
    yAxis.addLimitLine(yLimitLine)
    yAxis.axisMinimum = 0f
    yAxis.axisMaximum = 99f

    val repackedEntries = entries.map { RadarEntry(it.value / coeff) }

    val dataSet = RadarDataSet(repackedEntries, "").apply {
        color = context.getColor(graphBorderColorResource)
        fillColor = context.getColor(graphFillColorResource)
        setDrawFilled(true)
        setDrawValues(false)
    }
    // Mutates the RadarData created by setUp instead of assigning new data, so setUp must already
    // have run on this chart.
    data.dataSets.clear()
    data.dataSets.add(dataSet)

    scaleX = 1.1f
    scaleY = 1.1f
    // After editing the data in place, the data's cached min and max and the chart's own bounds
    // are both recomputed before redrawing.
    data.notifyDataChanged()
    notifyDataSetChanged()
    invalidate()
}

/**
 * Styles a line chart whose x range defaults to 0..24. It places one dashed limit line on the left
 * axis and stores a single invisible placeholder point, so plot can replace the data set later.
 */
fun LineChart.setUp(
        yLimitVal: Float = 40f,
        yLimitLabel: String = "${yLimitVal.toInt()}",
        @ColorRes gridColorRes: Int = R.color.colorGrayLight,
        drawXAxisLabel: Boolean = false,
        yMin: Float = 0f,
        yMax: Float = 100f,
        xMin: Float = 0f,
        xMax: Float = 24f,
        isUpdated: Boolean = false
) {
    description.isEnabled = false
    legend.isEnabled = false

    isTouchEnabled = false
    xAxis.position = XAxis.XAxisPosition.BOTTOM
    xAxis.textColor = context.getColor(R.color.colorBlackLabel)
    xAxis.setDrawGridLines(true)
    xAxis.setDrawAxisLine(false)
    xAxis.gridLineWidth = 1f
    xAxis.gridColor = ContextCompat.getColor(context, gridColorRes)
    xAxis.axisMinimum = xMin
    xAxis.axisMaximum = xMax
    axisRight.axisMaximum = xMax

    if (drawXAxisLabel) {
        xAxis.setDrawLabels(true)
        xAxis.textSize = 9f
        xAxis.typeface = Typeface.createFromAsset(context.assets, "fonts/MuliSemiBold.ttf")
        // Only the whole values 6, 12 and 18 get text. For example, 12.0 gives "12 pm", while 9.0
        // gives an empty label.
        xAxis.valueFormatter = IAxisValueFormatter { value, _ ->
            when (value.toInt()) {
                6 -> "6 am"
                12 -> "12 pm"
                18 -> "6 pm"
                else -> ""
            }
        }
        xAxis.labelCount = 6
    } else {
        xAxis.setDrawLabels(false)
        xAxis.textColor = ContextCompat.getColor(context, android.R.color.transparent)
    }

    axisRight.setDrawLabels(false)
    axisRight.setDrawAxisLine(false)
    axisRight.setDrawGridLines(true)
    axisRight.gridLineWidth = 1f
    axisRight.gridColor = context.getColor(gridColorRes)
    axisRight.axisMinimum = 0f

    axisLeft.setDrawLabels(false)
    axisLeft.setDrawAxisLine(false)
    axisLeft.setDrawGridLines(true)
    axisLeft.gridColor = context.getColor(android.R.color.transparent)
    axisLeft.axisMinimum = yMin - 1f
    axisLeft.axisMaximum = yMax + 1f

    val yLimitLine = LimitLine(yLimitVal, "").apply {
        lineColor = context.getColor(R.color.colorLimitLine)
        lineWidth = 1f
        enableDashedLine(20f, 10f, 30f)
        // When isUpdated is set, the label stays the empty string passed to the constructor;
        // resetLimitLineText can fill it in later.
        if(!isUpdated) {
            label = yLimitLabel
        }
        labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
        textSize = 8f
        textColor = context.getColor(R.color.colorLimitLine)
    }

    axisLeft.removeAllLimitLines()
    axisLeft.addLimitLine(yLimitLine)

    // Keeps 13 dp at the bottom for the x labels, converted to pixels by screen density. For
    // example, density 2 gives 26 px, and the offset is 0 when labels are off.
    setViewPortOffsets(0f, 0f, 0f, if (drawXAxisLabel) context.resources.displayMetrics.density * 13 else 0f)

    // One transparent point at (0, 0), so the chart holds LineData for plot to modify.
    val entries = List(1) { Entry(it.toFloat(), it.toFloat()) }
    val dataSet = LineDataSet(entries, "").apply {
        color = context.getColor(android.R.color.transparent)
        setDrawValues(false)
        setDrawCircles(false)
    }

    data = LineData(dataSet)
    invalidate()
}

/**
 * first() throws if the left axis has no limit line, so a call must follow setUp or
 * setupAndPlotParamData. No invalidate happens here, so the new text appears on the next redraw.
 */
fun LineChart.resetLimitLineText(limitLineText: String) {
    axisLeft.limitLines.first().label = limitLineText
}

/**
 * Sets the left axis to -0.5 up to the larger of the biggest y and yMax, which overrides the range
 * set by setUp. Entries peaking at 130 with yMax 100 give a top of 130, and an empty list gives
 * yMax. isUpdated replaces the line width and color and adds a gradient fill.
 */
fun LineChart.plot(
        entries: List<Entry>,
        plotLineColor: Int = R.color.colorPrimaryDark,
        yMax: Float = 100f,
        isUpdated: Boolean = false
) {
    axisLeft.axisMinimum = -0.5f
    axisLeft.axisMaximum = max(entries.map { it.y }.maxOrNull() ?: yMax, yMax)

    val dataSet = LineDataSet(entries, "").apply {
        lineWidth = 1f
        setDrawCircleHole(true)
        setDrawCircles(false)
        setDrawHorizontalHighlightIndicator(false)
        setDrawHighlightIndicators(false)
        color = context.getColor(plotLineColor)
        if (isUpdated) {
            lineWidth = 2f
            color = context.getColor(R.color.orange_uv_chart)
            setDrawFilled(true)
            fillDrawable = context.getDrawable(R.drawable.orange_chart_gradient)
        }
        setDrawValues(false)
        mode = LineDataSet.Mode.HORIZONTAL_BEZIER
    }

    // Replaces the placeholder from setUp inside the existing LineData, so setUp must run first.
    data.dataSets.clear()
    data.dataSets.add(dataSet)
    data.notifyDataChanged()
    notifyDataSetChanged()
    invalidate()
}

/**
 * Builds a bare line chart with no grid or labels, keeping only the limit line. It assigns new
 * LineData directly, so no earlier setUp call is needed.
 */
fun LineChart.setupAndPlotParamData(
        entries: List<Entry>,
        plotLineColor: Int = R.color.colorPrimaryDark,
        yLimitVal: Float = 40f,
        yLimitLabel: String = "${yLimitVal.toInt()}",
        @ColorRes yLimitColor: Int = R.color.grey_text2,
        yMin: Float = 0f,
        yMax: Float = 100f,
        xMin: Float = 0f,
        xMax: Float = 7f
) {
    description.isEnabled = false
    legend.isEnabled = false
    isTouchEnabled = false

    xAxis.setDrawLabels(false)
    xAxis.setDrawGridLines(false)
    xAxis.setDrawAxisLine(false)
    xAxis.axisMinimum = xMin
    xAxis.axisMaximum = xMax

    axisLeft.axisMinimum = yMin - 1f
    axisLeft.axisMaximum = yMax + 1f

    axisRight.setDrawLabels(false)
    axisRight.setDrawAxisLine(false)
    axisRight.setDrawGridLines(false)

    axisLeft.setDrawLabels(false)
    axisLeft.setDrawAxisLine(false)
    axisLeft.setDrawGridLines(false)
    val yLimitLine = LimitLine(yLimitVal, "").apply {
        lineColor = context.getColor(yLimitColor)
        lineWidth = 1f
        enableDashedLine(20f, 10f, 30f)
        label = yLimitLabel
        labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
        textSize = 8f
        textColor = context.getColor(yLimitColor)
    }

    axisLeft.removeAllLimitLines()
    axisLeft.addLimitLine(yLimitLine)

    setViewPortOffsets(0f, 0f, 0f, 0f)
    // An empty list is replaced by one transparent point at (0, 0), so the chart still gets a data
    // set but shows no line.
    val dataSet = if (entries.isNotEmpty()) {
        LineDataSet(entries, "label").apply {
            color = context.getColor(plotLineColor)
        }
    } else {
        val entries = List(1) { Entry(it.toFloat(), it.toFloat()) }
        LineDataSet(entries, "label").apply {
            color = context.getColor(android.R.color.transparent)
        }
    }.apply {
        lineWidth = 1f
        setDrawCircleHole(true)
        setDrawCircles(false)
        setDrawHorizontalHighlightIndicator(false)
        setDrawHighlightIndicators(false)
        setDrawValues(false)
    }

    data = LineData(dataSet)

    invalidate()

}
