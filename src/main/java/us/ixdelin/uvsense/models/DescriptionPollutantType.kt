/*
 * Maps each of three pollutant kinds to a title string resource and an optional reading-to-color
 * function, and formats the latest cached reading as text. getCurrentValue reads LocationData's
 * cached conditions, pollutants and pollen, so it reflects whatever was cached last and yields "-"
 * when the relevant cache or value is null or holds a no-data marker.
 */
package us.ixdelin.uvsense.models

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.toString
import us.ixdelin.uvsense.utils.getPollenDescTextAndColor
import us.ixdelin.uvsense.utils.getUVIndexDescTextAndColor
import kotlin.math.roundToInt

/**
 * colorLogic receives the ambient and protected readings; both defined lambdas pick a color from
 * the protected value alone, and BAQI has none, so callers must handle null.
 */
enum class DescriptionPollutantType(val titleResource: Int, var colorLogic: ((ambientValue: Float, protectedValue: Float) -> Int)?) {

    UVI(R.string.uv_index, { _: Float, protectedValue: Float ->
        UVPApp.appContext.resources.getColor(getUVIndexDescTextAndColor(protectedValue.toDouble()).second, null)
    }),

    BAQI(R.string.air_quality_level, null),

    POLLEN(R.string.pollen_index, { _: Float, protectedValue: Float ->
        UVPApp.appContext.resources.getColor(getPollenDescTextAndColor(protectedValue.toDouble()).second, null)
    });

    companion object {
        fun getCurrentValue(pollutantType: DescriptionPollutantType): String {

            return when (pollutantType) {
                UVI -> {
                    // A UV index of -1 is shown as no value
                    if (LocationData.cachedCondtions?.uvIndex?.toInt() == -1) {
                        "-"
                    } else {
                        // Rounds to the nearest whole number, so 3.6 shows as "4".
                        LocationData.cachedCondtions?.uvIndex?.roundToInt()?.toString() ?: "-"
                    }
                }
                BAQI -> {
                    LocationData.cachedPollutants?.aqi?.toString() ?: "-"
                }
                POLLEN -> {
                    // A pollen index of Float.MIN_VALUE is shown as no value
                    if (LocationData.cachedPollen?.index == Float.MIN_VALUE.toDouble()) {
                        "-"
                    } else {
                        LocationData.cachedPollen?.index?.toString(1) ?: "-"
                    }
                }
            }
        }
    }
}
