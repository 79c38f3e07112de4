/*
 * An open compat text view whose typeface comes from the font asset named by its CustomFont
 * attribute, read once at construction through readTypeFace.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

open class CustomFontTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        this.typeface = readTypeFace(context, attrs)
    }
}
