/*
 * Gson fills this from one forecast period entry: its triggers, period label, type and numeric
 * index.
 */
package us.ixdelin.uvsense.apis.pollenApi

import com.google.gson.annotations.SerializedName

data class Period(
@SerializedName("Triggers")
val triggers: List<Trigger>,
@SerializedName("Period")
val period: String,
@SerializedName("Type")
val type: String,
@SerializedName("Index")
val index: Double
)
