/*
 * Retrofit callback for a sensor update. It marks the sensor synced, saves it and calls onSuccess
 * only for a successful response with a body; every other outcome reports an error with the flag
 * set to false.
 */
package us.ixdelin.uvsense.apis

import com.vicpin.krealmextensions.save

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import us.ixdelin.uvsense.models.Sensor

class UpdateSensorCallback(
        private val onFailure: (String, Boolean) -> Unit,
        private val genericErrorMsg: String,
        private val sensor: Sensor,
        private val onSuccess: () -> Unit) : Callback<Any> {

    override fun onFailure(call: Call<Any>?, t: Throwable?) {
        // A transport error uses the throwable's message, or genericErrorMsg when there is none.
        onFailure(t?.localizedMessage ?: genericErrorMsg, false)
    }

    override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
        // A successful status with a null body still counts as failure.
        if (response?.isSuccessful == true && response.body() != null) {
            sensor.isSynced = true
            sensor.save()
            onSuccess()
        } else {
            onFailure(response?.message() ?: genericErrorMsg, false)
        }
    }
}
