/*
 * Gson-mapped description of a customer's routine, with its name, description, video link, status
 * and creator and creation fields.
 */
package us.ixdelin.uvsense.apis.mbaasApi.models.routine

import com.google.gson.annotations.SerializedName

/**
 * No field has a default or is nullable, so every value is read from the JSON keys below; isActive
 * and createdOn are held as plain strings.
 */
data class Routine(
    @SerializedName("routineId")
    val routineId: Int,

    @SerializedName("customerId")
    val customerId: Int,

    @SerializedName("externalRoutineId")
    val externalRoutineId: String,

    @SerializedName("routineName")
    val routineName: String,

    @SerializedName("routineDesc")
    val routineDesc: String,

    @SerializedName("videoUrl")
    val videoUrl: String,

    @SerializedName("status")
    val status: String,

    @SerializedName("isActive")
    val isActive: String,

    @SerializedName("createdBy")
    val createdBy: String,

    @SerializedName("createdOn")
    val createdOn: String
)
