/*
 * Handles the reply to creating a customer profile and chains straight into adding the skin
 * attribute. The returned customerId is logged, stored and passed to addSkinAttribute, and
 * onSuccess receives that same id once that call succeeds. An error reply or a transport failure
 * reports a message with false.
 */
package us.ixdelin.uvsense.apis

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.saveMBaasCustomerId

class CreateNewProfileCallback(
        private val userNetwork: UserNetworkImpl, private val user: User,
        private val onSuccess: (String) -> Unit,
        private val onFailure: (String, Boolean) -> Unit, private val genericErrorMsg: String) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        if (response?.isSuccessful == true && response.body() != null) {
            val customerId = response.body()!!["customerId"].asString
            Log.e("UserNetworkImpl", "create customer profile. CustomerId: $customerId")
            saveMBaasCustomerId(customerId)
            // A failure from addSkinAttribute is forwarded unchanged, so its flag reaches the
            // caller as given.
            userNetwork.addSkinAttribute(customerId, user, { onSuccess(customerId) }, { s, b -> onFailure(s, b) })
        } else {
            val msg = response?.message() ?: genericErrorMsg
            onFailure(msg, false)
        }
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        val msg = t?.localizedMessage ?: genericErrorMsg
        onFailure(msg, false)
    }
}
