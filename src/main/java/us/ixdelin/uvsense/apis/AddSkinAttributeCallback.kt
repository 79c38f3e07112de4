/*
 * Handles the reply to adding the skin attribute to a customer profile. On success the returned
 * customerAttributeId is stored and the attributes are flagged in sync before onSuccess runs. A
 * 404 hands off to createNewProfile with the same callbacks, and other errors report a message
 * with false.
 */
package us.ixdelin.uvsense.apis

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.saveMBaasCustomerAttrId
import us.ixdelin.uvsense.utils.saveUserAttributesInSync

class AddSkinAttributeCallback(
        private val userNetwork: UserNetworkImpl, private val onSuccess: () -> Unit,
        private val user: User, private val onFailure: (String, Boolean) -> Unit, private val genericErrorMsg: String) : Callback<JsonObject> {
    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        if (response?.isSuccessful == true && response.body() != null) {
            val customerAttributeId = response.body()!!["customerAttributeId"].asString
            saveMBaasCustomerAttrId(customerAttributeId)
            saveUserAttributesInSync(true)
            onSuccess()
        } else if (response?.code() == 404) {
            // The customer profile was not found, so a new one is created
            userNetwork.createNewProfile(user, { onSuccess() }, { s, b -> onFailure(s, b) })
        } else {
            val msg = response?.message() ?: genericErrorMsg
            // Response.message() is the HTTP status text and may be empty, so genericErrorMsg is
            // used only when there is no response at all.
            onFailure(msg, false)
        }
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        val msg = t?.localizedMessage ?: genericErrorMsg
        onFailure(msg, false)
    }
}
