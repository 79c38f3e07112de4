/*
 * One pollen trigger as Gson reads it, with the capitalized JSON keys LGID, Name, Genus and
 * PlantType bound to Kotlin properties.
 */
package us.ixdelin.uvsense.apis.pollenApi

import com.google.gson.annotations.SerializedName

data class Trigger(@SerializedName("LGID")
                           val lGID: Int,
              @SerializedName("Name")
                           val name: String,
              @SerializedName("Genus")
                           val genus: String,
              @SerializedName("PlantType")
                           val plantType: String)
