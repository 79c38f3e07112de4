package us.ixdelin.uvsense.extensions

import java.util.Calendar
import kotlin.math.pow

/**
 * Returns the length of this UNIX TimeStamp
 */
fun Long.getLength(): Int {
    // Counts a minus sign as well, so -5 gives 2.
    return toString().length
}

/**
 * Returns a reading timeStamp with the desired length (in trailing zeros)
 */
fun Long.getFixedLengthTimestamp(size: Int): Long {
    // 1500000000 with size 13 gives 1500000000000; 1500000000123 with size 10 gives 1500000000,
    // dropping digits. Sizes above 19 overflow Long.
    var timestamp = this
    val missingZeroes = size - timestamp.getLength()

    if (missingZeroes > 0) {
        timestamp *= 10.toDouble().pow(missingZeroes).toLong()
    } else if (missingZeroes < 0) {
        timestamp /= 10.toDouble().pow(kotlin.math.abs(missingZeroes)).toLong()
    }

    return timestamp
}

/**
 * Returns a day of the year based on the UNIX timeStamp
 */
fun Long.getDayOfYear(): Int {
    // Uses the device's default time zone, so the same timestamp can give different days.
    val date = Calendar.getInstance().apply {
        timeInMillis = this@getDayOfYear
    }
    return date[Calendar.DAY_OF_YEAR]
}

/**
 * Returns a Calendar object based on the UNIX timeStamp
 */
fun Long.toCalendar(): Calendar {
    val date = Calendar.getInstance().apply {
        timeInMillis = this@toCalendar
    }
    return date
}
