/*
 * Gives OkHttp requests marked by an authorization_token header of "mbaas_token" a current Bearer
 * token in their Authorization header. intercept locks the instance, stores the request and clears
 * newToken. isTokenInvalid then compares that request with the stored token: if the token has not
 * expired and differs from the header, it goes into newToken. If the stored token has expired,
 * UserNetworkImpl.refreshTokenAsync supplies one. updateTokenInRequest replaces the stored
 * request, and that request is the one that proceeds.
 */
package us.ixdelin.uvsense.apis.mbaasApi

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import us.ixdelin.uvsense.apis.UserNetworkImpl
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.getMBaasToken
import us.ixdelin.uvsense.utils.getMBaasTokenExpiryTime

class TokenInterceptor : Interceptor {

    /**
     * Scratch state for each call, shared by the getters and updateTokenInRequest and set only
     * inside the lock in intercept.
     */
    private var newToken: String? = null
    private var request: Request? = null

    /**
     * Checks whether token is present or not in the headers
     */
    private val isTokenPresent: Boolean
        get() = request?.header("authorization_token") == "mbaas_token"

    /**
     * Checks whether token is invalid; an expired stored token counts as invalid
     */
    private val isTokenInvalid: Boolean
        get() {
            val tokenFromStorage = getMBaasToken()
            val tokenExpiryTime = getMBaasTokenExpiryTime()

            // Starts as invalid, so an expired token (expiry 1000, now 2000) leaves newToken null
            // and forces a refresh.
            var isInvalid = true
            if(tokenExpiryTime>System.currentTimeMillis()) {
                isInvalid = request?.header("Authorization") != "Bearer $tokenFromStorage"
                if (isInvalid)
                    newToken = tokenFromStorage
            }

            return isInvalid
        }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val current = synchronized(this) {
            request = chain.request()
            newToken = null

            // Because && short-circuits, unmarked requests never read storage or set newToken.
            if (isTokenPresent && isTokenInvalid)
                try {
                    val token = newToken ?: UserNetworkImpl.refreshTokenAsync()

                    Log.e("TokenInterceptor", "New Token generated")

                    // An empty token leaves the request unchanged.
                    if (token.isNotEmpty())
                        updateTokenInRequest(chain, token)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            request!!
        }

        // proceed runs outside the lock, so concurrent requests do not wait on each other's
        // network calls.
        return chain.proceed(current)
    }

    /**
     * Adds token in the Authorization header for the next requests using updated token
     */
    private fun updateTokenInRequest(chain: Interceptor.Chain, token: String) {
        request = chain.request()
        request = request!!.newBuilder().header("Authorization", "Bearer $token")
                .method(request!!.method(), request!!.body())
                .build()
    }

}
