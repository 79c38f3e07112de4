/*
 * Forwards a location-readings error and its flag unchanged to the wrapped callback.
 */
package us.ixdelin.uvsense.apis

class LocationReadingsFailure(private val onFailure: (String, Boolean) -> Unit) : (String, Boolean) -> Unit {

    override fun invoke(errorMsg: String, flag: Boolean) {
        onFailure(errorMsg, flag)
    }
}
