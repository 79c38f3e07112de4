/*
 * Resolves the device position and an optional place name, falling back to an IP based lookup when
 * permissions are missing, location services are off, or the device fix fails. getLocationInfo
 * drives the flow through the LocationProvider defaults getLocation and getAddress. Every
 * successful path writes into the shared LocationData cache before calling onSuccess. A caller may
 * receive onError and then onSuccess from one request, because the fallback runs after the error
 * is reported.
 */
package us.ixdelin.uvsense.locationHelper

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.support.v4.content.ContextCompat
import io.nlopez.smartlocation.SmartLocation
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.apis.locationApi.LocationApiService
import us.ixdelin.uvsense.models.LocationData

class LocationInfo : LocationProvider {

    override var isLocationFetchSuccess = false
    override var onLocation: ((Location) -> Unit)? = null
    override var onError: (() -> Unit)? = null

    /**
     * With requiresAddress false, reverse geocoding is skipped and a null address is passed on;
     * when geocoding fails, the address passed on is the literal N/A.
     */
    fun getLocationInfo(requiresAddress: Boolean = true, onSuccess: (Pair<Location, String?>) -> Unit, onError: (LocationError) -> Unit) {
        val context = UVPApp.appContext

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (SmartLocation.with(context).location().state().locationServicesEnabled())
                // The failure callback fires on the provider's 2000 ms timeout or on missing
                // permission, and routes to the IP lookup.
                getLocation({ location ->
                    if (location != null) {
                        LocationData.cachedLocation = location

                        if (requiresAddress)
                            getAddress(location, {
                                LocationData.cachedAddress = it
                                onSuccess.invoke(Pair(location, it))
                            })
                        else
                            onSuccess.invoke(Pair(location, null))

                    } else onError(LocationError.NULL_LOCATION_RECEIVED)
                }, {
                    // Device location failed or timed out: fall back to IP based lookup
                    getLocationUsingIP(onSuccess, onError)
                })
            else {
                // The disabled state is reported first, and the IP lookup below may still deliver
                // a success afterwards.
                onError(LocationError.LOCATION_DISABLED)
                getLocationUsingIP(onSuccess, onError)
            }

        } else {
            onError(LocationError.NO_LOCATION_PERMISSION)
            getLocationUsingIP(onSuccess, onError)
        }
    }

    /**
     * Builds a Location from the service's coordinates and a "city, country" label, caches
     * location, address and zip together, then reports success.
     */
    private fun getLocationUsingIP(onSuccess: (Pair<Location, String?>) -> Unit, onError: (LocationError) -> Unit) {
        LocationApiService.getLocation({ location ->

            val address = location.city + ", " + location.country
            val loc = Location("")
            loc.latitude = location.lat
            loc.longitude = location.lon

            LocationData.cachedLocation = loc
            LocationData.cachedAddress = address
            LocationData.cachedZip = location.zip

            onSuccess.invoke(Pair(loc, address))

        }, {
            onError(LocationError.ERROR_LOCATION_USING_IP)
        })
    }

    /**
     * Refreshes only the cached zip from the IP service, leaving the cached location and address
     * unchanged.
     */
    fun updateZip(onSuccess: (String) -> Unit, onError: (LocationError) -> Unit) {
        LocationApiService.getLocation({ location ->
            LocationData.cachedZip = location.zip
            onSuccess.invoke(location.zip)

        }, {
            onError(LocationError.ERROR_LOCATION_USING_IP)
        })
    }


}
