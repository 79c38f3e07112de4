/*
 * Draws a circular progress ring. onDraw first paints a base arc in baseColorRes from startAngle
 * across totalSweep. It then paints a progress arc that always starts at 270° (the top), with a
 * sweep proportional to progress, and switches to the red color resource once progress reaches
 * redStartLimit. set() changes the look and redraws at once, while the color setters and
 * setStrokeWidth only take effect on the next draw. setProgress clamps the value to 0..100 and
 * either redraws immediately or animates by calling itself without animation on each frame.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import org.jetbrains.anko.dip
import us.ixdelin.uvsense.R

class ArcProgressView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * A percentage kept within 0..100 by setProgress.
     */
    private var progress = 0f
    private var startAngle = 0f

    // Customizable parameters
    private var baseColorRes = R.color.colorGrayLight
    /**
     * These are color resource IDs, not color ints; onDraw resolves them with
     * ContextCompat.getColor.
     */
    private var progressColorRes = DEFAULT_PROGRESS_COLOR
    private var progressRedColorRes = DEFAULT_PROGRESS_RED_COLOR
    /**
     * Given in dp and converted to pixels in onDraw (dip) and initPaint (display density).
     */
    private var strokeWidth = 5
    private var totalSweep = 360f
    private val startAngleProgress = 270f
    /**
     * Because progress never goes above 100, the red color appears only at exactly 100.
     */
    private var redStartLimit = 100f
    val animationDuration: Long = 300

    var paint = Paint()

    init {
        // A ViewGroup skips onDraw by default, so without this line the ring would never be
        // painted.
        setWillNotDraw(false)
    }

    companion object {
        const val DEFAULT_PROGRESS_COLOR = R.color.uv_progress_arc_low_color
        const val DEFAULT_PROGRESS_RED_COLOR = R.color.uv_progress_arc_high_color
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        val size = Math.min(height, width)
        val stroke = context.dip(strokeWidth).toFloat()
        // The stroke width is subtracted so that half the stroke stays inside the view. For
        // example, a 200px view with a 15px stroke gives a radius of 92.5, and 92.5 + 7.5 reaches
        // the edge exactly.
        val radius = (size - stroke) / 2
        initPaint()

        val oval = RectF()
        val x = (canvas?.width?.toFloat() ?: 100f) / 2f
        val y = (canvas?.height?.toFloat() ?: 100f) / 2f

        oval.set(x - radius, y - radius, x + radius, y + radius)

        paint.color = ContextCompat.getColor(context, baseColorRes)
        canvas?.drawArc(oval, startAngle, totalSweep, false, paint)

        // With totalSweep 360 and progress 25 the sweep is 90°; with totalSweep 270 it is 67.5°.
        var angle = totalSweep * progress / 100
        paint.color = ContextCompat.getColor(context, if (progress >= redStartLimit) progressRedColorRes else progressColorRes)
        // The fixed 270° start means set(startAngle = ...) moves only the base arc.
        canvas?.drawArc(oval, startAngleProgress, angle, false, paint)
    }

    /**
     * Each null argument keeps its current value.
     */
    fun set(baseColorRes: Int? = null,
            progressColorRes: Int? = null,
            progressRedColorRes: Int? = null,
            strokeWidth: Int? = null,
            startAngle: Float? = null,
            totalSweep: Float? = null
    ) {
        this.baseColorRes = baseColorRes ?: this.baseColorRes
        this.progressColorRes = progressColorRes ?: this.progressColorRes
        this.progressRedColorRes = progressRedColorRes ?: this.progressRedColorRes
        this.strokeWidth = strokeWidth ?: this.strokeWidth
        this.startAngle = startAngle ?: this.startAngle
        this.totalSweep = totalSweep ?: this.totalSweep
        invalidate()
    }

    /**
     * The same resource ID goes to both colors, so reaching the red limit no longer changes the
     * color; no redraw is requested.
     */
    fun setCustomArcColor(customColor: Int) {
        this.progressColorRes = customColor
        this.progressRedColorRes = customColor
    }

    fun setDefaultArcColor() {
        this.progressColorRes = DEFAULT_PROGRESS_COLOR
        this.progressRedColorRes = DEFAULT_PROGRESS_RED_COLOR
    }

    fun setProgress(progressPercent: Float, duration: Long = animationDuration, animated: Boolean = false) {
        if (animated) {
            var endValue = progressPercent
            when {
                progressPercent < 0 -> endValue = 0f
                progressPercent > 100 -> endValue = 100f
            }
            // The animation starts from the current progress and ends at the clamped target;
            // duration is used only on this path.
            val valueAnimator = ValueAnimator.ofFloat(progress, endValue)
            valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator?) {
                    val value = animation?.animatedValue as Float
                    // Each frame goes through the non-animated branch, which stores the value and
                    // invalidates.
                    setProgress(value)
                }
            })
            valueAnimator.duration = duration
            valueAnimator.interpolator = AccelerateDecelerateInterpolator()
            valueAnimator.start()
        } else {
            when {
                progressPercent < 0 -> progress = 0f
                progressPercent > 100 -> progress = 100f
                else -> progress = progressPercent
            }
            invalidate()
        }
    }

    fun setStrokeWidth(int: Int) {
        this.strokeWidth = int
    }

    private fun initPaint() {
        // A new Paint is built on every draw. The FILL style and transparent color set here are
        // overwritten before use, leaving a round-capped stroke whose width is the dp value times
        // the density, so 5dp at density 2 gives 10px.
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        paint.color = ContextCompat.getColor(context, android.R.color.transparent)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth.toFloat() * resources.displayMetrics.density
        paint.strokeCap = Paint.Cap.ROUND
    }
}
