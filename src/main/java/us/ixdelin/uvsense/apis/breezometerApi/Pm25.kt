/*
 * Same three-field shape as the other pollutant classes; Gson matches each annotated JSON key to
 * its property.
 */
package us.ixdelin.uvsense.apis.breezometerApi

import com.google.gson.annotations.SerializedName

data class Pm25(
    @SerializedName("pollutant_description")
    val pollutantDescription: String,
    @SerializedName("units")
    val units: String,
    @SerializedName("concentration")
    val concentration: Double
)
