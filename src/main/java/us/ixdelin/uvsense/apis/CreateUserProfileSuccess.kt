/*
 * Once a customer id is known, stores it and adds the skin attribute, calling onSuccess with the
 * id only after that succeeds; failures pass through unchanged.
 */
package us.ixdelin.uvsense.apis

import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.saveMBaasCustomerId

class CreateUserProfileSuccess(
        private val userNetwork: UserNetworkImpl,
        private val user: User, private val onSuccess: (String) -> Unit, private val onFailure: (String, Boolean) -> Unit) : (String) -> Unit {

    override fun invoke(customerId: String) {
        saveMBaasCustomerId(customerId)
        userNetwork.addSkinAttribute(customerId, user, { onSuccess(customerId) }, { s, b -> onFailure(s, b) })
    }
}
