/*
 * Gson-mapped identification for a password reset; type holds "email" unless the caller passes
 * another value.
 */
package us.ixdelin.uvsense.apis.demandwareApi

import com.google.gson.annotations.SerializedName

data class ResetPasswordParam (
    @SerializedName("identification")
    val identification: String,
    @SerializedName("type")
    val type: String = "email"
)
