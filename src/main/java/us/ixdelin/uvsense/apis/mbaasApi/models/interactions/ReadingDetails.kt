/*
 * Gson-mapped detail record holding a sensor name, a pairing date, and the initial and final
 * reading pairs; every field is nullable and defaults to null.
 */
package us.ixdelin.uvsense.apis.mbaasApi.models.interactions

import com.google.gson.annotations.SerializedName

data class ReadingDetails(
        @SerializedName("name") val name : String? = null,
        @SerializedName("paired_on") val pairedOn: String? = null,
        @SerializedName("initial_reading_pair") val initialReadingPair: ReadingPair? = null,
        @SerializedName("final_reading_pair") val finalReadingPair: ReadingPair? = null
)
