/*
 * Maps a UV exposure value to a chart block's colour and opacity, treating negative values, values
 * below 75 and values from 75 up as three separate bands.
 */
package us.ixdelin.uvsense.utils

import us.ixdelin.uvsense.R

/**
 * Scales to 0..255 and truncates, so 0.55 gives 140.
 */
fun getBlockBackgroundAlpha(uvExposure: Float)
        = (getBlockAlpha(uvExposure) * 255).toInt()


fun getBlockAlpha(uvExposure: Float): Float {
    return when {
        uvExposure < 0 -> 1.0f
        // Opacity rises from 0.1 toward 1.0 in this band; 37.5 gives 0.1 + 0.5 * 0.9 = 0.55. At 75
        // it drops back to 0.2 and climbs to the 1.0 cap at 200.
        uvExposure < 75 -> {
            when (uvExposure) {
                0f -> 0.1f
                else -> 0.1f + (uvExposure/75f) * 0.9f
            }
        }
        else -> {
            when (uvExposure) {
                75f -> 0.2f
                else -> (0.2f + ((uvExposure - 75f)/125f) * 0.8f).coerceAtMost(1.0f)
            }
        }
    }
}

fun getBlockColorResource(uvExposure: Float): Int {
    return when {
        uvExposure < 0 -> R.color.grey_FCFCFC
        uvExposure < 75 -> R.color.colorPrimary
        else -> R.color.colorOrange
    }
}
