package us.ixdelin.uvsense.views

import android.content.Context
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import us.ixdelin.uvsense.R

/**
 * Radiating rings: four [Circle]s of growing radius, chained so that each one fades in and out and
 * starts the next halfway through; the outermost restarts the innermost.
 */
class ConcentricCircles @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val circles: List<Circle>

    init {
        val dp = resources.displayMetrics.density
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 2 * dp
            color = ContextCompat.getColor(context, R.color.colorPrimary)
        }
        // Radii 19, 38, 57 and 76 dp fill a 160 dp square.
        circles = (1..4).map { Circle(context, 19 * it * dp, paint).apply { alpha = 0f } }
        circles.forEachIndexed { i, circle ->
            circle.nextCircle = circles[(i + 1) % circles.size]
            addView(circle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    fun startRadiating() {
        if (circles[0].shouldBlink) return
        circles.forEach {
            it.shouldBlink = true
            it.alpha = 0f
        }
        circles[0].blink()
    }

    /**
     * Ends the chain. With showCircles every ring stays drawn; otherwise they are all hidden.
     */
    fun stopRadiating(showCircles: Boolean) {
        circles.forEach {
            it.shouldBlink = false
            it.anim?.cancel()
            it.alpha = if (showCircles) 1f else 0f
        }
    }

    override fun onDetachedFromWindow() {
        stopRadiating(false)
        super.onDetachedFromWindow()
    }
}
