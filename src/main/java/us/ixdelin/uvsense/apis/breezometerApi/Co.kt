/*
 * One pollutant's description, units and concentration, as Gson maps them from the air quality
 * JSON.
 */
package us.ixdelin.uvsense.apis.breezometerApi

import com.google.gson.annotations.SerializedName

data class Co(
    @SerializedName("pollutant_description")
    val pollutantDescription: String,
    @SerializedName("units")
    val units: String,
    @SerializedName("concentration")
    val concentration: Double
)
