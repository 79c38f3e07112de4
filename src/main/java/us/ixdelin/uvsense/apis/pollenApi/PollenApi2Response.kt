/*
 * Gson maps the whole pollen response onto this: an id plus the forecast object.
 */
package us.ixdelin.uvsense.apis.pollenApi

import com.google.gson.annotations.SerializedName

data class PollenApi2Response(
    @SerializedName("id")
    val id: String,
    @SerializedName("vt1pollenforecast")
    val vt1pollenforecast: Vt1pollenforecast
)
