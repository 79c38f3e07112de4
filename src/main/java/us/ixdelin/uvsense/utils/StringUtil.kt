/*
 * Builds SpannableStrings that style the first occurrence of a substring: bold, rounded highlight,
 * relative size or superscript. Each helper finds the range with indexOf and applies spans with
 * SPAN_EXCLUSIVE_EXCLUSIVE. When the substring is absent, the start is -1, setSpan throws, and the
 * empty catch returns the text unstyled.
 */
package us.ixdelin.uvsense.utils

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.SuperscriptSpan
import us.ixdelin.uvsense.views.RoundedBackgroundSpan

/**
 * Applies bold to the first occurrence of each given text independently; a missing entry is
 * skipped without affecting the others.
 */
fun getSpannableBoldHeadingMany(titleText: String, vararg boldTexts: String): SpannableString {
    val spannableText = SpannableString(titleText)
    boldTexts.forEach {
        val boldPartStart = titleText.indexOf(it)
        val boldPartEnd = boldPartStart + it.length
        try {
            spannableText.setSpan(StyleSpan(Typeface.BOLD), boldPartStart, boldPartEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
        }
    }
    return spannableText

}

/**
 * Single-substring form: bolds only the first match of boldText, so later repeats stay plain.
 */
fun getSpannableBoldHeading(titleText: String, boldText: String): SpannableString {
    val boldPartStart = titleText.indexOf(boldText)
    val boldPartEnd = boldPartStart + boldText.length
    val spannableText = SpannableString(titleText)
    try {
        spannableText.setSpan(StyleSpan(Typeface.BOLD), boldPartStart, boldPartEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    } catch (e: Exception) {
    }
    return spannableText
}

/**
 * Wraps the first match in a RoundedBackgroundSpan built from the given context.
 */
fun getSpannableHighlightText(context: Context, titleText: String, textToHighlight: String): SpannableString {
    val boldPartStart = titleText.indexOf(textToHighlight)
    val boldPartEnd = boldPartStart + textToHighlight.length
    val spannableText = SpannableString(titleText)
    try {
        spannableText.setSpan(RoundedBackgroundSpan(context), boldPartStart, boldPartEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    } catch (e: Exception) {
    }
    return spannableText
}

/**
 * sizeRatio multiplies the current text size, so 0.5f halves the matched part.
 */
fun getSpannableScaleSize(text: String, scaledText: String, sizeRatio: Float): SpannableString {
    val spaceStart = text.indexOf(scaledText)
    val spanEnd = spaceStart + scaledText.length
    val spannableText = SpannableString(text)
    try {
        spannableText.setSpan(RelativeSizeSpan(sizeRatio), spaceStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    } catch (e: Exception) {
    }
    return spannableText
}

/**
 * Raises and shrinks the first match, for example the "2" in a unit.
 */
fun getSpannableSuperScript(text: String, superScriptText: String): SpannableString {
    val superScriptStart = text.indexOf(superScriptText)
    val superScriptEnd = superScriptStart + superScriptText.length
    val spannableText = SpannableString(text)

    try {
        spannableText.setSpan(SuperscriptSpan(), superScriptStart, superScriptEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Applies 0.65 scaling over the same range as the superscript, so both spans cover
        // identical characters.
        spannableText.setSpan(RelativeSizeSpan(0.65f), superScriptStart, superScriptEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    } catch (e: Exception) {
    }
    return spannableText
}
