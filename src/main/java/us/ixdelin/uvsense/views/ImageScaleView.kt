/*
 * Provides an image view that rewrites its image matrix each time its frame is set. The image is
 * scaled to the frame width and kept aligned to the bottom of the frame.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class ImageScaleView : ImageView {
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    )

    // Scales the image to the frame width and, when it is taller than the frame, aligns its bottom edge.
    override fun setFrame(frameLeft: Int, frameTop: Int, frameRight: Int, frameBottom: Int): Boolean {
        if (drawable != null) {
            val oldWidth = drawable.intrinsicWidth
            val oldHeight = drawable.intrinsicHeight
            // Example: a 100x200 drawable in a 300x400 frame gives scale 3 and a scaled height of
            // 600. translateY is then 400-600 = -200, so the top 200 px are cut off.
            val scale = (frameRight - frameLeft).toFloat() / oldWidth.toFloat()
            val matrix = imageMatrix
            var translateY = (
                    frameBottom - frameTop).toFloat() - oldHeight.toFloat() * scale
            matrix.setScale(scale, scale, 0f, 0f)
            // Example: a 300x300 drawable in a 300x400 frame gives translateY 100, which is
            // clamped to 0, so a shorter image stays at the top.
            if (translateY > 0) translateY = 0f
            matrix.postTranslate(0f, translateY)
            imageMatrix = matrix
        }
        return super.setFrame(frameLeft, frameTop, frameRight, frameBottom)
    }
}
