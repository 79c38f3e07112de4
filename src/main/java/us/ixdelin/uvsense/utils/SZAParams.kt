/*
 * Groups latitude, longitude, a GMT time string and day-of-year into one value.
 */
package us.ixdelin.uvsense.utils

data class SZAParams(
        val lat : Double,
        val lon: Double,
        val timeInGMT: String,
        val yearOfDay: Int
)
