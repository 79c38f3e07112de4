package us.ixdelin.uvsense.apis.demandwareApi

import com.google.gson.annotations.SerializedName
import us.ixdelin.uvsense.utils.deserialize

/**
 * Error body: the "_v" key maps to v, and the details sit in the nested fault.
 */
data class DemandwareError (
    @SerializedName("_v")
    val v: String,
    @SerializedName("fault")
    val fault: Fault
)

/**
 * The fault in an error body, or null when the body is not one (a gateway's page, an empty body).
 */
fun demandwareErrorFrom(body: String): DemandwareError? = try {
    deserialize(body, DemandwareError::class.java) as? DemandwareError
} catch (e: Exception) {
    null
}
