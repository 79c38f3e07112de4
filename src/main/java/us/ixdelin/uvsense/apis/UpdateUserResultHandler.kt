/*
 * Adapts a no-argument action into a String callback, discarding the string.
 */
package us.ixdelin.uvsense.apis

internal class UpdateUserResultHandler(private val onSuccess: () -> Unit): (String) -> Unit {
    override fun invoke(error: String) {
        onSuccess()
    }
}
