/*
 * Adapts a Retrofit sensor-list callback to two lambdas. A successful response with a non-null
 * body is converted to app sensors marked as synced, and every other outcome reports a message
 * with the network flag false.
 */
package us.ixdelin.uvsense.apis

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import us.ixdelin.uvsense.apis.mbaasApi.models.devicePairing.apiModelToSensor
import us.ixdelin.uvsense.models.Sensor
import us.ixdelin.uvsense.apis.mbaasApi.models.devicePairing.Sensor as ApiSensor

class GetAllSensorsCallback(private val onFailureAction: (String, Boolean) -> Unit,
                            private val genericErrorMsg: String,
                            private val onSuccessAction: (List<Sensor>) -> Unit) : Callback<List<ApiSensor>> {

    override fun onFailure(call: Call<List<ApiSensor>>?, t: Throwable?) {
        onFailureAction(t?.localizedMessage ?: genericErrorMsg, false)
    }

    override fun onResponse(call: Call<List<ApiSensor>>?, response: Response<List<ApiSensor>>?) {

        if (response != null && response.isSuccessful && response.body() != null) {
            onSuccessAction(((response.body()) as List<ApiSensor>).map {
                apiModelToSensor(it).also { it.isSynced = true }
            })
        } else {
            // A null response, an unsuccessful status or a null body all land here, reporting the
            // response message or, when the response is null, the generic text.
            onFailureAction(response?.message() ?: genericErrorMsg, false)
        }
    }
}
