/*
 * Gson wrapper for the conditions response body, exposing its current_observation object.
 */
package us.ixdelin.uvsense.apis.wundergroundApi

import com.google.gson.annotations.SerializedName

data class WUndergroundData(
        @SerializedName("current_observation")
        val currentObservation: WUndergroundObservation
)
