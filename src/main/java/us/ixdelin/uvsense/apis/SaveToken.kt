/*
 * Persists a newly issued MBaaS token and its expiry time through the shared storage helpers,
 * token first.
 */
package us.ixdelin.uvsense.apis

import us.ixdelin.uvsense.utils.saveMBaasToken
import us.ixdelin.uvsense.utils.saveMBaasTokenExpiryTime

internal object SaveToken : (String, Long) -> Unit {
    override fun invoke(token: String, expiryTime: Long) {
        saveMBaasToken(token)
        saveMBaasTokenExpiryTime(expiryTime)
    }
}
