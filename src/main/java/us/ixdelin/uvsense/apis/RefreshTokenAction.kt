/*
 * Returns refreshTokenAsync's string after a successful guest login, or an empty string when the
 * login fails or carries no Authorization header.
 */
package us.ixdelin.uvsense.apis

import us.ixdelin.uvsense.apis.demandwareApi.demandwareApiService
import us.ixdelin.uvsense.utils.saveDemandWareGuestToken

// Authenticates as a guest and stores the token from the "Authorization" header.
internal object RefreshTokenAction : () -> String {
    override fun invoke(): String {
        // execute() runs the request synchronously and blocks the calling thread until the reply
        // arrives.
        val response = demandwareApiService.authenticateGuest().execute()
        if (response.isSuccessful && response.body() != null) {
            val header = response.headers()["Authorization"]
            if (header != null) {
                saveDemandWareGuestToken(header)
                return UserNetworkImpl.refreshTokenAsync()
            }
        }
        return ""
    }
}
