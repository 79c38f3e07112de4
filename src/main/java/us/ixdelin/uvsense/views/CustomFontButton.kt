/*
 * A compat button whose typeface comes from the font asset named by its CustomFont attribute, read
 * once at construction through readTypeFace.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import us.ixdelin.uvsense.R

class CustomFontButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    init {
        this.typeface = readTypeFace(context, attrs)
    }
}
