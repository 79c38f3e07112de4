/*
 * Handles the server's reply to registering a sensor and records the outcome on the local Sensor.
 * A successful body supplies deviceId as externalId, and the sensor is marked synced, saved and
 * onSuccess runs; any other reply saves it as unsynced and reports an error.
 */
package us.ixdelin.uvsense.apis

import com.google.gson.JsonObject
import com.vicpin.krealmextensions.save
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import us.ixdelin.uvsense.models.Sensor

class AddSensorCallback(private val onFailure: (String, Boolean) -> Unit, private val genericErrorMsg: String, private val sensor: Sensor, private val onSuccess: () -> Unit) : Callback<JsonObject> {

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        val msg = t?.localizedMessage ?: genericErrorMsg
        // This resolves to the constructor's lambda, not this override, because the argument types
        // differ.
        onFailure(msg, false)
    }

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        if (response?.isSuccessful == true && response.body() != null) {
            val deviceId = response.body()!!["deviceId"].asInt
            sensor.externalId = deviceId
            sensor.isSynced = true
            sensor.save()
            onSuccess()
        } else {
            sensor.isSynced = false
            sensor.save()
            val msg = response?.message() ?: genericErrorMsg
            onFailure(msg, false)
        }
    }
}
