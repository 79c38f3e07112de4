/*
 * Gson-mapped air quality payload with one pollutant-index field and six pollutant readings; unset
 * fields default to Int.MIN_VALUE or Float.MIN_VALUE widened to Double.
 */
package us.ixdelin.uvsense.apis.mbaasApi.models.interactions

import com.google.gson.annotations.SerializedName

data class AirQuality(
    @SerializedName("baqi")
    val baqi: Int = Int.MIN_VALUE,
    @SerializedName("co")
    val co: Double = Float.MIN_VALUE.toDouble(),
    @SerializedName("no2")
    val no2: Double = Float.MIN_VALUE.toDouble(),
    @SerializedName("o3")
    val o3: Double = Float.MIN_VALUE.toDouble(),
    @SerializedName("pm10")
    val pm10: Double = Float.MIN_VALUE.toDouble(),
    @SerializedName("pm25")
    val pm25: Double = Float.MIN_VALUE.toDouble(),
    @SerializedName("so2")
    val so2: Double = Float.MIN_VALUE.toDouble()
)
