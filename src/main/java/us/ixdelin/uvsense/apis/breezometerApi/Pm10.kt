/*
 * Stores a single pollutant entry; Gson reads pollutant_description, units and concentration from
 * JSON into these three fields.
 */
package us.ixdelin.uvsense.apis.breezometerApi

import com.google.gson.annotations.SerializedName

data class Pm10(
    @SerializedName("pollutant_description")
    val pollutantDescription: String,
    @SerializedName("units")
    val units: String,
    @SerializedName("concentration")
    val concentration: Double
)
