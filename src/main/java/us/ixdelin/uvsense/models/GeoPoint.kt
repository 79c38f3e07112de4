/*
 * Holds a latitude and longitude pair that Realm can persist and that can travel in a Parcel, and
 * tells whether a device location has moved away from it. Writing and reading the Parcel use the
 * same lat-then-lng order, which must stay in step.
 */
package us.ixdelin.uvsense.models

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject

/**
 * Every parameter has a default, so a no-argument constructor also exists.
 */
open class GeoPoint(lat: Double = 0.0, lng: Double = 0.0) : RealmObject(), Parcelable {

    var lat: Double = 0.0
    var lng: Double = 0.0

    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readDouble()
    ) {
    }

    init {
        this.lat = lat
        this.lng = lng
    }

    companion object CREATOR : Parcelable.Creator<GeoPoint> {
        override fun createFromParcel(parcel: Parcel): GeoPoint {
            return GeoPoint(parcel)
        }

        override fun newArray(size: Int): Array<GeoPoint?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * distanceTo gives meters, so true means more than 15 m apart; exactly 15 m counts as
     * unchanged.
     */
    fun isSignificantlyDifferentFrom(location: Location): Boolean {
        val currentLoc = Location("")
        currentLoc.latitude = this.lat
        currentLoc.longitude = this.lng

        val distance = currentLoc.distanceTo(location)

        return distance > 15
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "(lat=$lat, lng=$lng)"
    }

}
