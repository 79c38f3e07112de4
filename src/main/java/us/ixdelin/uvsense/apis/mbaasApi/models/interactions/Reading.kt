/*
 * Gson-mapped reading as sent to the API: an id, the raw adc0 value, UVA and UVB values that
 * default to 0.0, and a date string.
 */
package us.ixdelin.uvsense.apis.mbaasApi.models.interactions

import com.google.gson.annotations.SerializedName

data class Reading (
        @SerializedName("id") val id: String,
        @SerializedName("adc0") val adc0: Double,
        @SerializedName("uva") var uva: Double = 0.0,
        @SerializedName("uvb") var uvb: Double = 0.0,
        @SerializedName("date") val date: String)
