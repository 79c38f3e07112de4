package us.ixdelin.uvsense.apis.mbaasApi.models.customerProfile

import com.google.gson.annotations.SerializedName
import us.ixdelin.uvsense.utils.DateTimeUtil

/* Customer profile model for the MBaaS API. */
data class User(
    @SerializedName("customerId") val customerId: String? = null,
    @SerializedName("firstName") val firstName: String? = null,
    @SerializedName("lastName") val lastName: String? = null,
    @SerializedName("email") val email: String = "",
    @SerializedName("brand") val brand: String = "LRP",
    @SerializedName("enrollmentType") val enrollmentType: String = "mobile",
    @SerializedName("enrolledAt") val enrolledAt: String = DateTimeUtil.isoStringFromDate(System.currentTimeMillis()),
    @SerializedName("channel")val interactionChannel:String = "online",
    @SerializedName("subChannel")val interactionSubChannel:String = "mobileApp",
    @SerializedName("subChannelDetail")val interactionSubChannelDetail:String = "My Skin Track UVSense App",
    @SerializedName("externalCustomerId")val externalCustomerId:String? = null,
    @SerializedName("status")val status:String = "active",
    @SerializedName("region")val region:String = "USA",
    @SerializedName("sourceSystem")val sourceSystem:String = "Demandware",
    @SerializedName("createdBy")val createdBy:String = "LRP",
    @SerializedName("createdOn") val createdOn: String
)
