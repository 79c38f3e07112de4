/*
 * Loads the typeface for a view's CustomFont attribute from the assets fonts folder, or returns
 * null when attributes or a font name are missing or loading fails.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import us.ixdelin.uvsense.R

internal fun readTypeFace(context: Context, attrs: AttributeSet?): Typeface? {
    if (attrs == null)
        return null

    var typeface: Typeface? = null
    val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.CustomFont, 0, 0)

    try {
        val fontFileName = typedArray.getString(0) ?: return null
        typeface = Typeface.createFromAsset(context.assets, "fonts/$fontFileName.ttf")
    } catch (ignored: Exception) {
        // a missing font falls back to the default typeface
    } finally {
        // Also runs on the early return for a missing name.
        typedArray.recycle()
    }
    return typeface
}
