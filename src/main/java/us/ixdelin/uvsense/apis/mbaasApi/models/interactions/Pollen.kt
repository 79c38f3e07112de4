package us.ixdelin.uvsense.apis.mbaasApi.models.interactions

import com.google.gson.annotations.SerializedName

/**
 * Wrapper for the pollen subresource fetched from the MBaas
 */
data class Pollen(
        @SerializedName("pollen_level") val pollenLevel:Double? = Float.MIN_VALUE.toDouble(),
        @SerializedName("grass_pollen") val grassPollen:Double? = Float.MIN_VALUE.toDouble(),
        @SerializedName("tree_pollen") val treePollen:Double? = Float.MIN_VALUE.toDouble(),
        @SerializedName("weed_pollen") val weedPollen:Double? = Float.MIN_VALUE.toDouble()
)
