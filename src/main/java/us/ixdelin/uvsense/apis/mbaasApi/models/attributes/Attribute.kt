/*
 * Defines one customer attribute record that Gson reads and writes under the names in each
 * @SerializedName. Type and name default to the companion constants, so callers supply only the
 * value and the creation timestamp.
 */
package us.ixdelin.uvsense.apis.mbaasApi.models.attributes

import com.google.gson.annotations.SerializedName

/**
 * id is a var so that it can be set after construction. It stays null on create and is filled in
 * for updates.
 */
data class Attribute(
        @SerializedName("id") var id: String? = null,
        @SerializedName("customerAttributeId") val customerAttributeId: String? = null,
        @SerializedName("customerAttributeType") val customerAttributeType: String = attributeType,
        @SerializedName("customerAttributeName") val customerAttributeName: String = attributeName,
        @SerializedName("customerAttributeValue") val customerAttributeValue: CustomerAttributeValue,
        @SerializedName("sourceSystem") val sourceSystem: String = "Demandware",
        @SerializedName("createdBy") val createdBy: String = "LRP",
        @SerializedName("createdOn") val createdOn: String

) {
    /**
     * These constants are the defaults for customerAttributeType and customerAttributeName, so
     * every record built without them shares one identity.
     */
    companion object {
        const val attributeName = "SkinProfile"
        const val attributeType = "LRPSkinprofile"
    }

}
