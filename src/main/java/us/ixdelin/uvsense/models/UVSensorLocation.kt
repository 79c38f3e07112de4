/*
 * Describes the places where a UV sensor can be worn, each with a stored key, a localized name,
 * grey and blue icons and a per-location factor. isSelected is a mutable field on enum singletons,
 * so a change is seen by every user of that entry in the process. A nested class carries details
 * of the last reading.
 */
package us.ixdelin.uvsense.models

import java.util.Date
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp

enum class UVSensorLocation(val locationKey: String, private val locationResourceId: Int, val imageGreyResourceId: Int, val imageBlueResourceId: Int, val locationFactor: Float, var isSelected: Boolean) {
    HAT("Hat", R.string.hat, R.drawable.ic_hat_grey, R.drawable.ic_hat_blue, 1.0f, false),
    SUNGLASSES("Sunglasses", R.string.sunglasses, R.drawable.ic_sunglass_grey, R.drawable.ic_sunglass_blue, 5.0f, false),
    T_SHIRT_COLLAR("T-shirt collar / Neck area", R.string.collar_neck_area, R.drawable.ic_collar_grey, R.drawable.ic_collar_blue, 2.44f, false),
    SHORT_SLEEVES("Short sleeves", R.string.short_sleeves, R.drawable.ic_short_sleeves_grey, R.drawable.ic_short_sleeves_blue, 3.13f, false),
    LONG_SLEEVES("Long sleeves / Wrist area", R.string.long_sleeves_wrist_area, R.drawable.ic_long_sleeves_grey, R.drawable.ic_long_sleeves_blue, 2.94f, false),
    SHOE("Shoe", R.string.shoe, R.drawable.ic_shoe_grey, R.drawable.ic_shoe_blue, 1.67f, false);

    val location: String
        get() =  UVPApp.appContext.languageContext.getString(locationResourceId)


    companion object {
        fun fromLocationKey(locationKey: String): UVSensorLocation {
            // Unknown keys fall back to SUNGLASSES, so this lookup never throws.
            return UVSensorLocation.values().firstOrNull { it.locationKey == locationKey } ?: SUNGLASSES
        }
    }

    /**
     * The baseline and the sunrise and sunset times are nullable, so callers must handle their
     * absence.
     */
    class LastReadingInformation(
            val lastScanDate: Date,
            val baselineAdc: Int?,
            val lastScanSunriseTime: Long?,
            val lastScanSunsetTime: Long?
    )
}
