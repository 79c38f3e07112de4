/*
 * Gson-mapped type and message of the fault inside a DemandwareError body.
 */
package us.ixdelin.uvsense.apis.demandwareApi

import com.google.gson.annotations.SerializedName

data class Fault (
    @SerializedName("type")
    val type: String,
    @SerializedName("message")
    val message: String
)
