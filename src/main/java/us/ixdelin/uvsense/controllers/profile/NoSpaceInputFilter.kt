package us.ixdelin.uvsense.controllers.profile

import android.text.InputFilter
import android.text.Spanned

/*
  * Input filter for the name text box: strips spaces when the text already contains one,
  * and a space typed into an empty text box.
  */
object NoSpaceInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        var checkWhiteSpace: CharSequence? = null
        // Null keeps input unchanged. Example: pasting "a b" into "x y" inserts "ab"; a lone space
        // into empty text inserts nothing.
        if (source.contains(" ") && dest.contains(" ") || (dest.isEmpty() && source.toString() == " ")) {
            checkWhiteSpace = source.toString().replace(" ", "")
        }
        return checkWhiteSpace
    }


}
