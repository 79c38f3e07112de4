package us.ixdelin.uvsense.apis

import us.ixdelin.uvsense.models.User

class CreateUserProfileFailure(private val userNetwork: UserNetworkImpl, private val user: User, private val onSuccess: (String) -> Unit, private val onFailure: (String, Boolean) -> Unit) : (String, Boolean) -> Unit {

    // The error is ignored; a new profile is created instead
    override fun invoke(errorMsg: String, flag: Boolean) {
        // errorMsg and flag are dropped, so only createNewProfile's own failure reaches onFailure.
        userNetwork.createNewProfile(user, { customerId ->
            onSuccess(customerId)
        }, { s, b -> onFailure(s, b) })
    }
}
