package us.ixdelin.uvsense.apis.mbaasApi.models.devicePairing

import com.google.gson.annotations.SerializedName

/**
 * This object represents a sensor information.
 */
data class Sensor(
    @field:SerializedName("deviceId")
    val deviceId: String? = null,

    @field:SerializedName("externalDeviceId")
    val externalDeviceId: String? = null,

    @field:SerializedName("deviceName")
    val deviceName: String? = null,

    @field:SerializedName("deviceType")
    val deviceType: String = "Sensor",

    @field:SerializedName("deviceStatus")
    val deviceStatus: String? = null,

    @field:SerializedName("deviceLocation")
    val deviceLocation: String? = null,

    @field:SerializedName("pairedOn")
    val pairedOn: String? = null,

    @field:SerializedName("isActive")
    val isActive: String = "Y",  //TODO: Boolean or string?

    @field:SerializedName("deviceCountryCode")
    val deviceCountryCode: String = "USA",

    @field:SerializedName("deviceColor")
    val deviceColor: String = "Black",

    @field:SerializedName("sourceSystem")
    val sourceSystem: String = "Demandware",

    @field:SerializedName("createdBy")
    val createdBy: String = "LRP",

    @field:SerializedName("createdOn")
    val createdOn: String
)
