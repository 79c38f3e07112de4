// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts: LineChart, BarChart and RadarChart
// are plain Views that keep their data and settings and draw the data sets and limit lines simply.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.RadarData
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

abstract class Chart<T : ChartData<*>>(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    lateinit var data: T
    protected val hasData get() = this::data.isInitialized
    val description = Description()
    val legend = Legend()
    val xAxis = XAxis()
    var isTouchEnabled = true
    /** left, top, right, bottom in pixels */
    val viewPortOffsets = FloatArray(4)
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setViewPortOffsets(left: Float, top: Float, right: Float, bottom: Float) {
        floatArrayOf(left, top, right, bottom).copyInto(viewPortOffsets)
    }

    /**
     * Here this only redraws; MPAndroidChart's notifyDataSetChanged recomputes bounds and offsets
     * without invalidating, which is why apps call invalidate after it.
     */
    fun notifyDataSetChanged() = invalidate()

    protected fun stroke(color: Int, width: Float): Paint = paint.apply {
        reset(); isAntiAlias = true; style = Paint.Style.STROKE; this.color = color
        strokeWidth = width * resources.displayMetrics.density
    }
}

abstract class BarLineChartBase<T : ChartData<*>>(context: Context, attrs: AttributeSet?) : Chart<T>(context, attrs) {
    val axisLeft = YAxis(YAxis.AxisDependency.LEFT)
    val axisRight = YAxis(YAxis.AxisDependency.RIGHT)
    var isPinchZoomEnabled = false
    var isScalingEnabled = true

    fun setPinchZoom(enabled: Boolean) { isPinchZoomEnabled = enabled }
    fun setScaleEnabled(enabled: Boolean) { isScalingEnabled = enabled }

    /**
     * Draws only the bars or lines and the left axis's limit lines, all scaled to the left axis,
     * with straight segments whatever a LineDataSet's mode is; MPAndroidChart also draws axes,
     * grid lines, labels, circles, values, legend and description.
     */
    override fun onDraw(canvas: Canvas) {
        if (!hasData) return
        val d = data
        val pad = (d as? BarData)?.barWidth?.div(2) ?: 0f
        val x0 = xAxis.axisMinimum.takeUnless { it.isNaN() } ?: (d.xMin - pad)
        val x1 = xAxis.axisMaximum.takeUnless { it.isNaN() } ?: (d.xMax + pad)
        val y0 = axisLeft.axisMinimum.takeUnless { it.isNaN() } ?: min(d.yMin, 0f)
        val y1 = axisLeft.axisMaximum.takeUnless { it.isNaN() } ?: d.yMax
        val (l, t) = viewPortOffsets
        val r = width - viewPortOffsets[2]
        val b = height - viewPortOffsets[3]
        fun px(x: Float) = l + (x - x0) / (if (x1 != x0) x1 - x0 else 1f) * (r - l)
        fun py(y: Float) = b - (y - y0) / (if (y1 != y0) y1 - y0 else 1f) * (b - t)
        for (set: DataSet<*> in d.dataSets) {
            if (d is BarData) {
                paint.reset(); paint.color = set.color
                set.values.forEach { canvas.drawRect(RectF(px(it.x - pad), py(it.y), px(it.x + pad), py(maxOf(y0, 0f))), paint) }
            } else if (set.values.isNotEmpty()) {
                val path = Path()
                set.values.forEachIndexed { i, e -> if (i == 0) path.moveTo(px(e.x), py(e.y)) else path.lineTo(px(e.x), py(e.y)) }
                canvas.drawPath(path, stroke(set.color, set.lineWidth))
            }
        }
        axisLeft.limitLines.forEach {
            canvas.drawLine(l, py(it.limit), r, py(it.limit), stroke(it.lineColor, it.lineWidth).apply { pathEffect = it.dashPathEffect })
        }
    }
}

class LineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BarLineChartBase<LineData>(context, attrs)

class BarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BarLineChartBase<BarData>(context, attrs)

class RadarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Chart<RadarData>(context, attrs) {
    val yAxis = YAxis(YAxis.AxisDependency.LEFT)
    var rotationAngle = 270f
    var isRotationEnabled = true
    var webLineWidth = 1.5f
    var webLineWidthInner = 0.75f
    var webColor = 0xFF7A7A7A.toInt()
    var webColorInner = 0xFF7A7A7A.toInt()
    var webAlpha = 150

    /**
     * Only the data polygons are drawn here, and the web settings above are kept but not drawn,
     * unlike MPAndroidChart, which draws the web and its labels.
     */
    override fun onDraw(canvas: Canvas) {
        if (!hasData) return
        val cx = width / 2f
        val cy = height / 2f
        val radius = min(width, height) / 2f * 0.8f
        val max = yAxis.axisMaximum.takeUnless { it.isNaN() || it <= 0f } ?: data.yMax.coerceAtLeast(1f)
        for (set in data.dataSets) {
            val n = set.values.size
            if (n == 0) continue
            val path = Path()
            set.values.forEachIndexed { i, e ->
                val a = Math.toRadians((rotationAngle + i * 360f / n).toDouble())
                val len = radius * e.value / max
                val x = cx + (len * cos(a)).toFloat()
                val y = cy + (len * sin(a)).toFloat()
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            path.close()
            if (set.isDrawFilledEnabled) {
                paint.reset(); paint.color = set.fillColor; paint.alpha = 85
                canvas.drawPath(path, paint)
            }
            canvas.drawPath(path, stroke(set.color, set.lineWidth))
        }
    }
}
