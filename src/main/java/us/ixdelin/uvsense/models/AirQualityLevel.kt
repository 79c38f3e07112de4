/*
 * Maps a BAQI score onto one of five air-quality bands, each carrying the label, background and
 * color resources used to show it.
 */
package us.ixdelin.uvsense.models

import us.ixdelin.uvsense.R

enum class AirQualityLevel(val labelId: Int, val backgroundId: Int, val colorLabelId: Int) {
    EXCELLENT(R.string.excellent, R.drawable.card_aqi_background_excellent, R.color.air_quality_excellent),
    GOOD(R.string.good, R.drawable.card_aqi_background_good, R.color.air_quality_good),
    MODERATE(R.string.moderate, R.drawable.card_aqi_background_moderate, R.color.air_quality_moderate),
    LOW(R.string.low, R.drawable.card_aqi_background_low, R.color.air_quality_low),
    POOR(R.string.poor, R.drawable.card_aqi_background_poor, R.color.air_quality_poor);

    companion object {
        /**
         * Bands are 20 wide and open at both ends: 45 gives MODERATE, anything up to 19 (negatives
         * included) gives POOR, and 80 or more gives EXCELLENT.
         */
        fun getBAQI(baqi:Int) = when {
            baqi <= 19 -> AirQualityLevel.POOR
            baqi in 20..39 -> AirQualityLevel.LOW
            baqi in 40..59 -> AirQualityLevel.MODERATE
            baqi in 60..79 -> AirQualityLevel.GOOD
            else -> AirQualityLevel.EXCELLENT
        }
    }
}
