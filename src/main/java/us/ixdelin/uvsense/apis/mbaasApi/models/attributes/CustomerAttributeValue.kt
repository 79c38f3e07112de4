/*
 * Holds the four skin-profile choices as string keys under snake_case JSON names. Each key is
 * nullable, and null marks a choice that is unset.
 */
package us.ixdelin.uvsense.apis.mbaasApi.models.attributes

import com.google.gson.annotations.SerializedName

data class CustomerAttributeValue(
        @SerializedName("skin_tone") val skinTone: String? = null,
        @SerializedName("skin_type") val skinType: String? = null,
        @SerializedName("skin_concern") val skinConcern: String? = null,
        @SerializedName("sunscreen_frequency") val sunscreenFrequency: String? = null
)
