/*
 * Gson maps one location entry of the pollen forecast JSON, including its forecast periods, onto
 * this immutable class.
 */
package us.ixdelin.uvsense.apis.pollenApi

import com.google.gson.annotations.SerializedName

data class Location(
@SerializedName("ZIP")
val zip: String,
@SerializedName("City")
val city: String,
@SerializedName("State")
val state: String,
@SerializedName("periods")
val periods: List<Period>,
@SerializedName("DisplayLocation")
val displayLocation: String
)
