package us.ixdelin.uvsense.views

import android.content.Context
import android.text.Layout
import android.text.StaticLayout
import android.util.AttributeSet

/**
 * Text view that cuts multi-line text to maxLines and ends the last line with an ellipsis.
 */
class EllipsizingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CustomFontTextView(context, attrs) {

    /** The text as set; each measure pass cuts it anew for its own width (not the cut of an earlier, narrower pass). */
    private var full: CharSequence = ""
    /** The cut that this view set as its text. */
    private var cut: CharSequence? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (text !== cut) full = text
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth - compoundPaddingLeft - compoundPaddingRight
        if (maxLines !in 1 until Int.MAX_VALUE || width <= 0) return
        val layout = layoutFor(full, width)
        var shown = full
        if (layout.lineCount > maxLines) {
            // Cut after the last line that fits, then drop characters until the ellipsis fits too.
            var end = layout.getLineEnd(maxLines - 1)
            while (end > 0 && layoutFor("${full.subSequence(0, end).trimEnd()}\u2026", width).lineCount > maxLines) end--
            shown = "${full.subSequence(0, end).trimEnd()}\u2026"
        }
        if (shown.toString() == text.toString()) return
        cut = shown
        text = shown
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun layoutFor(s: CharSequence, width: Int) =
            StaticLayout(s, paint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, includeFontPadding)
}
