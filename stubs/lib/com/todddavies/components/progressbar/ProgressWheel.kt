// Stand-in for com.todddavies.components.progressbar.ProgressWheel: a small View drawing an arc that
// turns by spinSpeed degrees a frame while spinning. No custom XML attributes.
package com.todddavies.components.progressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

class ProgressWheel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var isSpinning = false
        private set
    private var spinSpeed = 2f
    private var angle = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; color = 0xFF339BB9.toInt(); strokeWidth = 4 * resources.displayMetrics.density
    }

    fun setSpinSpeed(speed: Float) { spinSpeed = speed }

    fun startSpinning() { isSpinning = true; invalidate() }

    override fun onDraw(canvas: Canvas) {
        val inset = paint.strokeWidth / 2
        val size = min(width, height).toFloat()
        canvas.drawArc(RectF(inset, inset, size - inset, size - inset), angle - 90, 60f, false, paint)
        if (isSpinning) { angle = (angle + spinSpeed) % 360; invalidate() }
    }
}
