/*
 * Carries a description, unit text and concentration as a Double, each field bound to its JSON key
 * by Gson.
 */
package us.ixdelin.uvsense.apis.breezometerApi

import com.google.gson.annotations.SerializedName

data class O3(
    @SerializedName("pollutant_description")
    val pollutantDescription: String,
    @SerializedName("units")
    val units: String,
    @SerializedName("concentration")
    val concentration: Double
)
