package us.ixdelin.uvsense.launcher

import android.location.Address
import android.location.Geocoder
import java.util.Locale
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The run's geocoder: names the place that the last `location` action gave ("<town>, <country>"), or finds no address. */
@Implements(Geocoder::class)
class ShadowRunGeocoder {
    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOfNotNull(place?.let { (town, country) ->
            Address(Locale.ENGLISH).apply { this.latitude = latitude; this.longitude = longitude; locality = town; countryName = country }
        }).take(maxResults)

    companion object {
        @JvmStatic var place: Pair<String, String>? = null
    }
}
