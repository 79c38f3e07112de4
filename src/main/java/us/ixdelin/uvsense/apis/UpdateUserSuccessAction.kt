/*
 * Wraps a no-argument action as a function object that forwards each call.
 */
package us.ixdelin.uvsense.apis

internal class UpdateUserSuccessAction(private val onSuccess: () -> Unit): () -> Unit {
    override fun invoke() {
        onSuccess()
    }
}
