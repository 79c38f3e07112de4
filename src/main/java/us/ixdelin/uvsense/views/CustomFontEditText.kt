/*
 * A compat edit text whose typeface comes from the font asset named by its CustomFont attribute,
 * read once at construction through readTypeFace.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import us.ixdelin.uvsense.R

class CustomFontEditText @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        this.typeface = readTypeFace(context, attrs)
    }
}
