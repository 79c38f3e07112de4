/*
 * Renders the spanned text as a filled rounded label: getSize reserves the text width plus padding
 * on each side, and draw fills exactly that width, then paints the text inset by the padding.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.style.ReplacementSpan
import us.ixdelin.uvsense.R

/**
 * Draws the spanned text in white on a rounded highlight_blue background, padded 4 dp on each side.
 */
class RoundedBackgroundSpan(context: Context) : ReplacementSpan() {
    private val padding = 4 * context.resources.displayMetrics.density
    private val backgroundColor = ContextCompat.getColor(context, R.color.highlight_blue)

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
            (paint.measureText(text, start, end) + 2 * padding).toInt()

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        // The Paint is shared with the rest of the line, so its colour is put back at the end;
        // otherwise later text would draw in white.
        val textColor = paint.color
        paint.color = backgroundColor
        // Reuses getSize so the box matches the width reserved for the span; the corner radius
        // equals the padding.
        canvas.drawRoundRect(RectF(x, top.toFloat(), x + getSize(paint, text, start, end, null), bottom.toFloat()), padding, padding, paint)
        paint.color = Color.WHITE
        canvas.drawText(text, start, end, x + padding, y.toFloat(), paint)
        paint.color = textColor
    }
}
