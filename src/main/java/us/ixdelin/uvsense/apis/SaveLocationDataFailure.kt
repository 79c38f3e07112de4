/*
 * Passes a location-save error message and flag straight through to the wrapped failure callback.
 */
package us.ixdelin.uvsense.apis

internal class SaveLocationDataFailure(private val onFailure: (String, Boolean) -> Unit): (String, Boolean) -> Unit {
    override fun invoke(errorMsg: String, flag: Boolean) {
        onFailure(errorMsg, flag)
    }
}
