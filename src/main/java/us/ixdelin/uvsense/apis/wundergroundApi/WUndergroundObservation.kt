/*
 * Holds the Gson-mapped fields of a single current_observation. Humidity and UV arrive as strings,
 * and only the Fahrenheit temperature is numeric.
 */
package us.ixdelin.uvsense.apis.wundergroundApi

import com.google.gson.annotations.SerializedName

data class WUndergroundObservation(
        @SerializedName("observation_time_rfc822")
        val observationTime: String,
        @SerializedName("weather")
        val weather: String,
        @SerializedName("temp_f")
        val tempF: Double,
        @SerializedName("relative_humidity")
        val relativeHumidity: String,
        @SerializedName("UV")
        val uV: String)
