/*
 * Clips the drawn image to a rounded rectangle the size of the view, with 10 dp corners.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * Image view whose content is clipped to a rectangle with 10 dp rounded corners.
 */
class RoundRectCornerImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private val radius = 10 * resources.displayMetrics.density
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        path.reset()
        // The path is rebuilt on each draw, so it follows any change in the view's size.
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW)
        canvas.clipPath(path)
        super.onDraw(canvas)
    }
}
