/*
 * Gson request body that pairs a password with the customer's login fields.
 */
package us.ixdelin.uvsense.apis.demandwareApi

import com.google.gson.annotations.SerializedName

data class CustomerLoginBody(
        @SerializedName("password")
        val password: String,
        @SerializedName("customer")
        val customerLoginData: CustomerLoginData
)
