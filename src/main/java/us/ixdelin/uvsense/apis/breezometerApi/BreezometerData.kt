package us.ixdelin.uvsense.apis.breezometerApi

import com.google.gson.annotations.SerializedName

/**
 * Air quality of one place: the index, its dominant pollutant and each pollutant's concentration.
 */
data class BreezometerData(
    @SerializedName("breezometer_aqi")
    val breezometerAqi: Int,
    @SerializedName("dominant_pollutant_canonical_name")
    val dominant: String,
    @SerializedName("pollutants")
    val pollutants: Pollutants
)
