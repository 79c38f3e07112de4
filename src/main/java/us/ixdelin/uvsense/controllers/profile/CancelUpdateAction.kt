package us.ixdelin.uvsense.controllers.profile

class CancelUpdateAction(private val fragment: ProfileFragment) : () -> Unit {
    override fun invoke() {
        //Mark the request as canceled by the user and cancel the pending update call
        fragment.userCanceledRequest = true
        // The flag is set first; cancel is skipped when updateCall is null.
        fragment.updateCall?.cancel()
    }
}
