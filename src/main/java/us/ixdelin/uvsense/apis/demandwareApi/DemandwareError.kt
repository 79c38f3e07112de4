package us.ixdelin.uvsense.apis.demandwareApi

import com.google.gson.annotations.SerializedName

/**
 * Error body: the "_v" key maps to v, and the details sit in the nested fault.
 */
data class DemandwareError (
    @SerializedName("_v")
    val v: String,
    @SerializedName("fault")
    val fault: Fault
)
