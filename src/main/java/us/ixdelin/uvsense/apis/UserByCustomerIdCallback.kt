/*
 * Handles the customer attribute list response by picking the skin profile attribute, saving its
 * id and copying its value onto the user, then signalling success. Failures report a message with
 * the network flag false.
 */
package us.ixdelin.uvsense.apis

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import us.ixdelin.uvsense.apis.mbaasApi.models.attributes.Attribute
import us.ixdelin.uvsense.apis.mbaasApi.models.attributes.populateUserWithAttributeValue
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.saveMBaasCustomerAttrId

class UserByCustomerIdCallback(private val onFailure: (String, Boolean) -> Unit,
                               private val genericErrorMsg: String,
                               private val user: User,
                               private val wasLoggedInAsGuest: Boolean,
                               private val onSuccess: () -> Unit) : Callback<List<Attribute>> {

    override fun onFailure(call: Call<List<Attribute>>?, t: Throwable?) {
        onFailure(t?.localizedMessage ?: genericErrorMsg, false)
    }

    override fun onResponse(call: Call<List<Attribute>>?, response: Response<List<Attribute>>?) {
        if (response != null && response.isSuccessful && response.body() != null) {
            (response.body()!! as List<Attribute>).lastOrNull {
                it.customerAttributeType == "LRPSkinprofile" && it.customerAttributeName == "SkinProfile"
            }?.let {
                saveMBaasCustomerAttrId(it.customerAttributeId)
                populateUserWithAttributeValue(it.customerAttributeValue, user, wasLoggedInAsGuest)
            }
            onSuccess()
        } else {
            // Covers a null response, an error status or a null body.
            onFailure(response?.message() ?: genericErrorMsg, false)
        }
    }
}
