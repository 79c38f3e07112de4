/*
 * Gathers six pollutant entries into one object; Gson fills each field from the JSON key named in
 * its annotation, so renaming a property leaves parsing unchanged.
 */
package us.ixdelin.uvsense.apis.breezometerApi

import com.google.gson.annotations.SerializedName

data class Pollutants(
    @SerializedName("co")
    val co: Co,
    @SerializedName("no2")
    val no2: No2,
    @SerializedName("o3")
    val o3: O3,
    @SerializedName("pm10")
    val pm10: Pm10,
    @SerializedName("pm25")
    val pm25: Pm25,
    @SerializedName("so2")
    val so2: So2
)
