package us.ixdelin.uvsense.apis.darkSkyApi

import com.google.gson.annotations.SerializedName

/**
 * Current weather and the daily sun times of one place. Times are in seconds.
 */
data class DarkSkyData(
        @SerializedName("currently") val currently: DarkSkyCurrently,
        @SerializedName("daily") val daily: DarkSkyDaily)

/**
 * Temperature in Fahrenheit, humidity as a fraction (0.65 is 65%).
 */
data class DarkSkyCurrently(
        @SerializedName("temperature") val temperature: Double,
        @SerializedName("humidity") val humidity: Double,
        @SerializedName("uvIndex") val uvIndex: Double,
        @SerializedName("icon") val icon: String,
        @SerializedName("ozone") val ozone: Double)

data class DarkSkyDaily(@SerializedName("data") val data: List<DarkSkyDay>)

/**
 * startOfDayInMillis is the day's local midnight as a 10-digit timestamp.
 */
data class DarkSkyDay(
        @SerializedName("time") val startOfDayInMillis: Long,
        @SerializedName("sunriseTime") val sunriseTime: Long,
        @SerializedName("sunsetTime") val sunsetTime: Long)
