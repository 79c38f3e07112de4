/*
 * Treats a failure whose message is exactly "Not Found" as success, and passes any other error
 * through unchanged.
 */
package us.ixdelin.uvsense.apis

class NotFoundFallback(private val onSuccess: () -> Unit, private val onFailure: (String, Boolean) -> Unit) : (String, Boolean) -> Unit {

    override fun invoke(errorMsg: String, isNetworkError: Boolean) {
        if (errorMsg == "Not Found") this.onSuccess()
        else this.onFailure(errorMsg, isNetworkError)
    }
}
