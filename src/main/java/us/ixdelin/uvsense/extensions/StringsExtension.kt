/*
 * String helpers for blank checks, hex parsing, capitalization, JSON parsing and pulling the first
 * number out of text, plus a lazily created Gson instance that the JSON conversion reuses.
 */
package us.ixdelin.uvsense.extensions

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import us.ixdelin.uvsense.utils.LocaleManager
import java.util.regex.Pattern

/**
 * The value that isEmpty compares against; only this file can reassign it.
 */
var EMPTY = ""
    private set

val gson by lazy {
    Gson()
}

val String.hexStringToInt: Int
    get() = hexStringToInt()

/**
 * Parses base 16, so "ff" gives 255; non-hex input throws.
 */
private fun String.hexStringToInt(): Int = Integer.parseInt(this, 16)

/**
 * Whitespace-only strings trim to nothing and count as empty.
 */
fun String.isEmpty() = this.trimEnd() == EMPTY

fun String.isNotEmpty() = !isEmpty()

@SuppressLint("DefaultLocale")
fun String.capitalizeFirstCharacter(): String {
    return StringBuilder().run {
        // Needs at least one character, since substring throws on an empty receiver.
        append(this@capitalizeFirstCharacter.substring(0, 1).toUpperCase())
        append(this@capitalizeFirstCharacter.substring(1).toLowerCase())
        toString()
    }
}

@SuppressLint("DefaultLocale")
fun String.capitalizeFirstLetterOfEachWord(): String = toLowerCase(LocaleManager.currentLocale).split(' ').joinToString(" ") {
    it.capitalize()
}

fun String.convertToJson(): JsonObject? {
    return try {
        val parser = JsonParser()
        val json = parser.parse(this)
        // Arrays or primitives make asJsonObject throw, which the catch turns into null.
        return json.asJsonObject
    } catch (ex: Exception) {
        null
    }
}

private inline fun <reified T> JsonObject.convert(): T? {
    return try {
        return gson.fromJson(this, object : TypeToken<T>() {}.type)
    } catch (ex: Exception) {
        null
    }
}

/**
 * This function will return an integer from a string
 * @param defaultValue value to return in case of fail.
 */
fun String?.returnFirstIntFound(defaultValue: Int): Int {
    this ?: return defaultValue
    var value = defaultValue
    // Only the first digit run is used and signs are ignored: "UV -12.5" gives 12; a run too long
    // for Int fails parsing and keeps defaultValue.
    val pattern = Pattern.compile("[\\d]+")
    val matcher = pattern.matcher(this)
    if (matcher.find()) {
        try {
            value = Integer.parseInt(matcher.group(0))
        } catch (ex: Exception) { }
    }
    return value
}
