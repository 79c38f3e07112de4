/*
 * Gson deserializer that turns a JSON string into a Date. It tries a 12-hour pattern with an AM/PM
 * marker first and falls back to a 24-hour pattern when that parse fails.
 */
package us.ixdelin.uvsense.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateDeserializer : JsonDeserializer<Date> {

    override fun deserialize(element: JsonElement, arg1: Type, arg2: JsonDeserializationContext): Date? {

        val rawDate = element.asString
        // Locale.ENGLISH makes month abbreviations parse the same on any device locale. The format
        // is created on each call, so no SimpleDateFormat instance is shared between threads.
        val standardFormat = SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.ENGLISH)

        var date: Date? = null

        try {
            date = standardFormat.parse(rawDate)
        } catch(e: ParseException) {
            // Handles input whose time has no AM/PM marker, such as hour 15. A ParseException from
            // this second attempt is not caught here.
            val fallbackFormat = SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.ENGLISH) //Fallback for dates without AM/PM.
            date = fallbackFormat.parse(rawDate)
        }

        return date
    }
}
