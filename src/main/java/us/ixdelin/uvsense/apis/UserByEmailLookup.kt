package us.ixdelin.uvsense.apis

import us.ixdelin.uvsense.models.User

class UserByEmailLookup(private val userNetwork: UserNetworkImpl,
                        private val user: User,
                        private val onFailure: (String, Boolean) -> Unit) : (String) -> Unit {

    override fun invoke(customerId: String) {
        // A successful lookup does nothing. Only failures are forwarded, with both arguments
        // passed through as given.
        userNetwork.getUserByCustomerId(customerId, user, onSuccess = {}, onFailure = { errorMsg, isNetworkError ->
            onFailure(errorMsg, isNetworkError)
        })
    }
}
