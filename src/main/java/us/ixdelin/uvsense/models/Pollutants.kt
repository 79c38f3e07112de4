/*
 * Holds one set of air-pollutant concentrations, an AQI and the name of the dominant pollutant. It
 * is a Realm record keyed by a random UUID and can also be passed as a Parcelable. The companion
 * factory copies these values out of a BreezometerData response. The risk check hands the stored
 * AQI to an Int extension.
 */
package us.ixdelin.uvsense.models

import android.os.Parcelable

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.UUID

import kotlinx.android.parcel.Parcelize

import us.ixdelin.uvsense.apis.breezometerApi.BreezometerData
import us.ixdelin.uvsense.extensions.isHighRiskAQI

/**
 * Unset concentrations default to Float.MIN_VALUE widened to Double, which is a tiny positive
 * number rather than zero, and aqi defaults to Int.MIN_VALUE.
 */
@Parcelize
open class Pollutants(@PrimaryKey open var _ID: String = UUID.randomUUID().toString(),
                      open var co: Double = Float.MIN_VALUE.toDouble(), open var no2: Double = Float.MIN_VALUE.toDouble(), open var o3: Double = Float.MIN_VALUE.toDouble(),
                      open var pm10: Double = Float.MIN_VALUE.toDouble(), open var pm25: Double = Float.MIN_VALUE.toDouble(), open var so2: Double = Float.MIN_VALUE.toDouble(),
                      open var aqi: Int = Int.MIN_VALUE , open var dominant: String = ""): RealmObject(),  Parcelable{
    /**
     * The result comes entirely from the isHighRiskAQI extension applied to aqi.
     */
    fun isHighRiskAQI(): Boolean {
        return aqi.isHighRiskAQI()
    }

    override fun toString(): String {
        return "Pollutants(co=$co, no2=$no2, o3=$o3, pm10=$pm10, pm25=$pm25, so2=$so2, aqi=$aqi, dominant='$dominant')"
    }

    companion object {
        //Create and return pollutants from data object
        fun getFromBreezometerData(breezometerData: BreezometerData): Pollutants{
            // Each field takes the concentration of its pollutant, and _ID is left to its default,
            // so every call yields a new UUID.
            return Pollutants(co = breezometerData.pollutants.co.concentration, no2 = breezometerData.pollutants.no2.concentration,
            o3 = breezometerData.pollutants.o3.concentration, pm10 = breezometerData.pollutants.pm10.concentration, pm25 = breezometerData.pollutants.pm25.concentration,
            so2 = breezometerData.pollutants.so2.concentration, aqi = breezometerData.breezometerAqi, dominant = breezometerData.dominant)
        }
    }
}
