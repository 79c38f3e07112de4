/*
 * Called after guest authentication succeeds; ignores the returned string and retries
 * impl.refreshToken with the same success and failure callbacks.
 */
package us.ixdelin.uvsense.apis

internal class RetryRefreshToken(private val impl: UserNetworkImpl,
                                 private val onSuccess: () -> Unit,
                                 private val onFailure: (String, Boolean) -> Unit): (String) -> Unit {
    override fun invoke(it: String) {
        impl.refreshToken(onSuccess, onFailure)
    }
}
