/*
 * Gson-mapped record that pairs a sensor's initial and final readings for one date; either reading
 * may be absent.
 */
package us.ixdelin.uvsense.apis.mbaasApi.models.interactions

import com.google.gson.annotations.SerializedName
import us.ixdelin.uvsense.utils.DateTimeUtil

/**
 * Defaults let callers omit any field, and date is taken from the current time when each instance
 * is built.
 */
data class ReadingPair(
    @SerializedName("id")
    val id: String = "",

    @SerializedName("sensorId")
    val sensorId: String = "",

    @SerializedName("date")
    val date: String = DateTimeUtil.isoStringFromDate(System.currentTimeMillis()),

    @SerializedName("initial_reading")
    val initialReading: Reading? = null,

    @SerializedName("final_reading")
    val finalReading: Reading? = null
)
