/*
 * Handles a successful location upload by recording the server id on the stored LocationData and
 * then reporting success.
 */
package us.ixdelin.uvsense.apis

import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save

import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.utils.Log

internal class SaveLocationDataSuccess(private val locationData: LocationData,
                                       private val onSuccess: () -> Unit) : (Int) -> Unit {
    override fun invoke(i: Int) {
        Log.e(UserNetworkImpl::class.java.simpleName, "Saved location data id: $i")
        // Updates the record found again by _ID; when none matches, the id is not kept, but
        // onSuccess still fires.
        locationData.queryFirst { equalTo("_ID", locationData._ID) }?.apply {
            isSynced = true
            externalId = i
            save()
        }
        onSuccess()
    }
}
