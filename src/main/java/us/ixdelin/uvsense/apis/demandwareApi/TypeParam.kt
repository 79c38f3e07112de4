/*
 * Gson-mapped object holding a single type value under the JSON key "type".
 */
package us.ixdelin.uvsense.apis.demandwareApi

import com.google.gson.annotations.SerializedName

data class TypeParam (
    @SerializedName("type")
    val type: String
)
