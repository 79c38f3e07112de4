/*
 * Handles a failed token refresh by authenticating as a guest, then retrying the refresh through
 * RetryRefreshToken with the original callbacks.
 */
package us.ixdelin.uvsense.apis

import us.ixdelin.uvsense.apis.demandwareApi.DemandwareApiService

internal class RefreshTokenFailure(private val impl: UserNetworkImpl,
                                   private val onSuccess: () -> Unit,
                                   private val onFailure: (String, Boolean) -> Unit): (String, String, Boolean) -> Unit {
    override fun invoke(errorMsg: String, errorTitle: String, flag: Boolean) {
        // The incoming error details are dropped, and a failed guest login is only logged.
        DemandwareApiService.authenticateGuest(impl.activity,
                RetryRefreshToken(impl, onSuccess, onFailure),
                LogRefreshError,
                true)
    }
}
