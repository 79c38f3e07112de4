/*
 * Supplies default behaviour for getting a single device location fix and for turning coordinates
 * into a readable place name. getLocation stores the callbacks in the implementer's properties and
 * starts a one-shot fix. A main thread timer then calls the stored error callback if no fix has
 * set isLocationFetchSuccess within 2000 ms. getAddress geocodes on a background thread and
 * delivers the string on the UI thread.
 */
package us.ixdelin.uvsense.locationHelper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import io.nlopez.smartlocation.OnLocationUpdatedListener
import io.nlopez.smartlocation.SmartLocation
import java.util.Locale

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.utils.Log

/**
 * Interface to get Location/Address
 */

interface LocationProvider {

    companion object {
        const val TAG_CODE_PERMISSION_LOCATION = 1001
    }

    /**
     * The implementer holds these so that the asynchronous fix listener and the timeout can reach
     * the callbacks set by the latest getLocation call.
     */
    var onLocation: ((location: Location) -> Unit)?
    var onError: (() -> Unit)?
    var isLocationFetchSuccess: Boolean

    fun getContext(): Context {
        return UVPApp.appContext
    }

    fun getAddress(location: Location, onAddress: (String) -> Unit) {
        doAsync {
            val address: Address? = getAddress(location.latitude, location.longitude)
            // A missing locality is replaced by the localized unknown string, so the result reads
            // that text, a comma, and the country name.
            val addressString = (address?.locality
                    ?: UVPApp.appContext.languageContext.getString(R.string
                            .unknown)) + ", " + address?.countryName
            uiThread {
                if (address != null) {
                    LocationData.cachedAddress = addressString
                    onAddress.invoke(addressString)
                } else onAddress.invoke("N/A")
            }
        }
    }

    fun getLocation(onLocation: ((location: Location) -> Unit), onError: () -> Unit) {
        this.onLocation = onLocation
        this.onError = onError

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocation()
        } else {
            onError.invoke()
        }
    }

    private fun startLocation() {
        // The flag is cleared first so that a success from an earlier request cannot suppress this
        // request's timeout.
        isLocationFetchSuccess = false
        SmartLocation.with(getContext()).location().oneFix().start(OnLocationUpdatedListener {
            isLocationFetchSuccess = true
            Log.e("Location Interface", "location: " + it.latitude + ", " + it.longitude)
            LocationData.cachedLocation = it
            onLocation?.invoke(it)
            // The callback is cleared so that it runs at most once per getLocation call.
            onLocation = null
        })

        // Report an error if no fix arrived within the timeout
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isLocationFetchSuccess) {
                onError?.invoke()
            }
        }, 2000)
    }

    private fun getAddress(latitude: Double, longitude: Double): Address? {
        val geocoder = Geocoder(getContext(), Locale.ENGLISH)

        try {
            val addressList = geocoder.getFromLocation(latitude, longitude, 1)

            // An empty result list throws here and, like any geocoder failure, is caught, so the
            // method returns null.
            return addressList[0]
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
