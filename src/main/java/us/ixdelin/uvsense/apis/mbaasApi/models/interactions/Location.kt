package us.ixdelin.uvsense.apis.mbaasApi.models.interactions

import com.google.gson.annotations.SerializedName

/**
 * One point of an activity's path.
 */
data class Location(
        @SerializedName("latitude")
        val latitude: Double,
        @SerializedName("longitude")
        val longitude: Double)
