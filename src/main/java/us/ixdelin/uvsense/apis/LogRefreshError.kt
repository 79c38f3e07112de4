/*
 * Logs a token refresh error's title and message under the UserNetworkImpl tag; the flag is
 * ignored.
 */
package us.ixdelin.uvsense.apis

import us.ixdelin.uvsense.utils.Log

internal object LogRefreshError : (String, String, Boolean) -> Unit {
    override fun invoke(eMsg: String, eTitle: String, flag: Boolean) {
        Log.e(UserNetworkImpl::class.java.simpleName, "errorTitle: $eTitle, errorMsg: $eMsg")
    }
}
