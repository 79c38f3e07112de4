/*
 * Forwards a failure message and flag unchanged to the wrapped onFailure callback.
 */
package us.ixdelin.uvsense.apis

internal class GetUserByEmailFailure(private val onFailure: (String, Boolean) -> Unit) : (String, Boolean) -> Unit {
    override fun invoke(errorMsg: String, flag: Boolean) {
        onFailure(errorMsg, flag)
    }
}
