/*
 * Holds the fields of an ip-api.com lookup, which Gson fills by the serialized names;
 * LocationApiService.getLocation only passes it on when status is "success".
 */
package us.ixdelin.uvsense.apis.locationApi

import com.google.gson.annotations.SerializedName

data class LocationApiResponse(

	@SerializedName("city") val city: String,
	@SerializedName("country") val country: String,
	@SerializedName("countryCode") val countryCode: String,
	@SerializedName("lat") val lat: Double,
	@SerializedName("lon") val lon: Double,
	@SerializedName("query") val query: String,
	@SerializedName("status") val status: String,
	@SerializedName("zip") val zip: String
)
