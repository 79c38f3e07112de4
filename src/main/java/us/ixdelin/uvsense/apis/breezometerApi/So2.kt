/*
 * Parsed pollutant record: a description string, unit string and Double concentration, each read
 * by Gson through its annotated key.
 */
package us.ixdelin.uvsense.apis.breezometerApi

import com.google.gson.annotations.SerializedName

data class So2(
    @SerializedName("pollutant_description")
    val pollutantDescription: String,
    @SerializedName("units")
    val units: String,
    @SerializedName("concentration")
    val concentration: Double
)
