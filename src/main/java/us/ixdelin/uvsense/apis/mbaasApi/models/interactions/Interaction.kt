package us.ixdelin.uvsense.apis.mbaasApi.models.interactions

import com.google.gson.annotations.SerializedName

/**
 * Only the type, name, detail and createdOn must be supplied; the rest default to fixed app
 * values. Gson builds parsed instances without calling this constructor, so those defaults apply
 * only to objects created in code, not to deserialized responses.
 */
data class Interaction(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("customerDeviceId")
    val customerDeviceId: String? = null,
    @SerializedName("interactionType")
    val interactionType: String,
    @SerializedName("interactionName")
    val interactionName: String,
    @SerializedName("interactionDetail")
    val interactionDetail: String,
    @SerializedName("interactionChannel")
    val interactionChannel: String = "online",
    @SerializedName("interactionSubChannel")
    val interactionSubChannel: String = "mobileApp",
    @SerializedName("interactionSubChannelDetail")
    val interactionSubChannelDetail: String = "My Skin Track UVSense App",
    @SerializedName("interactionStatus")
    val interactionStatus: String = "active",
    @SerializedName("performedActivity")
    val performedActivity: PerformedActivity? = null,
    @SerializedName("readingDetails")
    val readingDetails: ReadingDetails? = null,
    @SerializedName("envConditions")
    val envConditions: EnvConditions? = null,
    @SerializedName("isActive")
    val isActive: String? = "Y",
    @SerializedName("sourceSystem")
    val sourceSystem: String = "Demandware",
    @SerializedName("createdBy")
    val createdBy: String = "LRP",
    @SerializedName("createdOn")
    val createdOn: String
)
