/*
 * Gson target for a guest customer response; each property is filled from the underscore-prefixed
 * or snake_case JSON key its annotation names.
 */
package us.ixdelin.uvsense.apis.demandwareApi

import com.google.gson.annotations.SerializedName

data class Guest(
    @SerializedName("_v")
    val version: String,
    @SerializedName("_type")
    val type: String,
    @SerializedName("auth_type")
    val authType: String,
    @SerializedName("customer_id")
    val customerId: String,
    @SerializedName("preferred_locale")
    val preferredLocale: String
)
