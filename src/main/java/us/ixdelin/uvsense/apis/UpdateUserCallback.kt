/*
 * Retrofit callback for a user update. A successful response with a non-null body marks user
 * attributes as synced and then runs onSuccess. Any other response, or a transport failure, sends
 * a message to onFailure, always with false as the flag.
 */
package us.ixdelin.uvsense.apis

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import us.ixdelin.uvsense.utils.saveUserAttributesInSync

class UpdateUserCallback(
    private val onFailure: (String, Boolean) -> Unit,
    private val genericErrorMsg: String,
    private val onSuccess: () -> Unit
) : Callback<Any> {
    override fun onFailure(call: Call<Any>?, t: Throwable?) {
        onFailure(t?.localizedMessage ?: genericErrorMsg, false)
    }

    override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
        if (response?.isSuccessful == true && response.body() != null) {
            saveUserAttributesInSync(true)
            onSuccess()
        } else {
            onFailure(
                response?.message() ?: genericErrorMsg,
                false
            )
        }
    }
}
