/*
 * Number formatting helpers: short display strings of about three significant characters,
 * English-locale text, dp-to-pixel conversion and DecimalFormat-based formatting and parsing at a
 * given precision. Each formatter pins Locale.ENGLISH by default, so the output does not depend on
 * the device locale.
 */
package us.ixdelin.uvsense.extensions

import android.util.DisplayMetrics
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import us.ixdelin.uvsense.UVPApp

/**
 * Values of 100 or more truncate to an integer, for example 123.7 gives "123". Tens cut toString
 * to four characters: 12.34 gives "12.3", but 12.04 gives "12" because its fourth character is
 * '0'. From 0.1 to 10 the value rounds to one decimal, so 5.27 gives "5.3". Anything below 0.1,
 * negatives included, gives "0".
 */
internal fun Double.threeDigitsOnly(): String {
    val value:String = if(this>=100)this.toInt().toString()
    else{
        if(this>=10){
            if(this.toString().length>=4 && this.toString()[3]!='0')this.toString().substring(0,4)
            else this.toInt().toString()
        }else{
            if(this>=0.1){
                if(this.toString().length>=3)String.format(Locale.ENGLISH,"%.1f",this).trimEnd()
                else this.toInt().toString()
            }else{
                "0"
            }
        }
    }
    return value
}
/**
 * Uses English grouping and NumberFormat's default of three fraction digits, so 1234.5 gives
 * "1,234.5".
 */
internal fun Number.toEnglishString(): String  = NumberFormat.getInstance(Locale.ENGLISH).format(this)
/**
 * Scales by densityDpi/160: 10 dp at 480 dpi gives 30.0. Needs UVPApp.appContext to be set.
 */
internal fun Number.dpToPixel(): Number  = this.toFloat() * UVPApp.appContext.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT

internal fun Float.threeDigitsOnly(): String {
    // Rounds to one decimal first, so 9.96f becomes 10.0 and then gives "10" in the tens branch.
    var x=String.format(Locale.ENGLISH,"%.1f",this).trimEnd().toFloat()
    val value:String = if(x>=100)x.toInt().toString()
    else{
        if(x>=10){
            if(x.toString().length>=4 && x.toString()[3]!='0')x.toString().substring(0,4)
            else x.toInt().toString()
        }else{
            if(x>=0.1){
                // A zero tenths digit drops the decimal, so 2.0 gives "2".
                if(x.toString().length>=3 && x.toString()[2]!='0')String.format(Locale.ENGLISH,"%.1f",x).trimEnd()
                else x.toInt().toString()
            }else{
                if(x>=0){
                    "0"
                }else{
                    // Values between -0.1 and 0 give "0".
                    if(x>-0.1){
                        "0"
                    }else{
                        if(x>-10){
                            // -5.3 gives "-5.3"; -5.0 gives "-5".
                            if(x.toString().length>=4 && x.toString()[3]!='0')String.format(Locale.ENGLISH,"%.1f",x).trimEnd()
                            else x.toInt().toString()
                        }else{
                            if(x>-100){
                                // -12.5 gives "-12.5"; -12.0 gives "-12". At -100 and below the
                                // value truncates to an integer.
                                if(x.toString().length>=5 && x.toString()[4]!='0')x.toString().substring(0,5)
                                else x.toInt().toString()
                            }else x.toInt().toString()
                        }
                    }
                }
            }
        }
    }
    return value
}
/**
 * Drops a zero fraction and keeps at most one decimal with half-even rounding: 3.0 gives "3" and
 * 3.25 gives "3.2".
 */
internal fun Double.truncateDotZero() = DecimalFormat("0.#", DecimalFormatSymbols(Locale.ENGLISH)).format(this)
internal fun Float.truncateDotZero() = DecimalFormat("0.#", DecimalFormatSymbols(Locale.ENGLISH)).format(this)

/**
 * The pattern is "0." followed by precision '#' signs: precision 2 turns 3.14159 into "3.14", or
 * "3,14" with a German locale.
 */
internal fun Double.toString(precision: Int,locale: Locale=Locale.ENGLISH): String{
    var pattern="0."
    repeat(precision) {
        pattern += "#"
    }
    // decimal symbols of the given locale
    val symbols = DecimalFormatSymbols(locale);
    val decimalFormat = DecimalFormat(pattern, symbols)
    return decimalFormat.format(this)
}

internal fun Double.toDouble(precision: Int,locale: Locale=Locale.ENGLISH): Double{
    var pattern="0."
    var result=this

    repeat(precision) {
        pattern += "#"
    }
    // decimal symbols of the given locale
    val symbols = DecimalFormatSymbols(locale)
    val decimalFormat = DecimalFormat(pattern, symbols)

    try {
        // Parses the Double's own toString text using the locale's symbols. If parsing throws,
        // result keeps the receiver's value.
        result= decimalFormat.parse(this.toString())!!.toDouble()
    } catch (e: Exception) {}

    return result
}
