package us.ixdelin.uvsense.apis

import us.ixdelin.uvsense.models.User

class UserByEmailLookup(private val userNetwork: UserNetworkImpl,
                        private val user: User,
                        private val onSuccess: () -> Unit,
                        private val onFailure: (String, Boolean) -> Unit) : (String) -> Unit {

    override fun invoke(customerId: String) {
        // Success and failure are forwarded, failures with both arguments passed through as given.
        userNetwork.getUserByCustomerId(customerId, user, onSuccess = onSuccess, onFailure = { errorMsg, isNetworkError ->
            onFailure(errorMsg, isNetworkError)
        })
    }
}
