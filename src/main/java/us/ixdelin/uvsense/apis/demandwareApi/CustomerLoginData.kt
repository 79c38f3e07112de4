/*
 * Customer fields sent in a login body; firstName defaults to empty, so callers may leave it out.
 */
package us.ixdelin.uvsense.apis.demandwareApi

import com.google.gson.annotations.SerializedName

data class CustomerLoginData(
        @SerializedName("login")
        val login: String,
        @SerializedName("email")
        val email: String,
        @SerializedName("last_name")
        val lastName: String,
        @SerializedName("first_name")
        val firstName: String = ""
)
