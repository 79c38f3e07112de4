/*
 * Turns a day's readings, or several days' totals, into lists of Trend rows. Each Trend pairs an
 * icon drawable id and a title string id with TrendValue entries that hold display text, a color
 * resource and a label string resource. getDayTrends maps one TrendDayData plus a UV exposure
 * percentage to six trends with one value each. getAggregateTrends maps TrendAggregatedDayData
 * plus a pair of UV dose day counts to the same six trends, in the same order, with two values
 * each. Every call builds new lists, and a null Context switches each resource string to a
 * hard-coded fallback.
 */
package us.ixdelin.uvsense.controllers.trends

import android.content.Context
import java.util.Locale
import kotlin.math.roundToInt
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.extensions.isHighRiskAQI
import us.ixdelin.uvsense.extensions.isHighRiskPollen
import us.ixdelin.uvsense.extensions.isHighRiskUvIndex
import us.ixdelin.uvsense.extensions.isValueExtreme

/**
 * indicatorDrawableId and indicatorLabel are resource ids for the row's icon and title.
 * trendValues holds one entry per reading, in the order the builders add them.
 */
data class Trend(
    val indicatorDrawableId: Int,
    val indicatorLabel: Int,
    val trendValues: List<TrendValue>
) {


    /**
     * Holds the builders as extension functions on the two data classes, so they are called on a
     * data instance whose properties supply the readings.
     */
    companion object {
        /**
         * Builds exactly six trends in this order: UV dose, UV index, air quality, pollen,
         * temperature, humidity. Each trend holds one value. uvExposure is a percentage passed in
         * separately; the receiver supplies uvIndex, aqi, pollen, temperature and humidity. When
         * context is null, every resource string is replaced by a fallback.
         */
        fun TrendDayData.getDayTrends(context: Context?, uvExposure: Int): List<Trend> {
            val trends = mutableListOf<Trend>()
            val uvDoseValues = mutableListOf<TrendValue>()
            // A reading for which isValueExtreme is true gets the NA text in platform black, with
            // label 0. Android never assigns 0 as a resource id, so this entry carries no label
            // resource.
            if (uvExposure.isValueExtreme()) {
                // Without a Context the NA text is an empty string, so the value text is blank.
                val naText = context?.getString(R.string.na) ?: ""
                uvDoseValues.add(
                    TrendValue(
                        highlightValue = naText,
                        highlightColor = android.R.color.black,
                        valueLabelDay = 0
                    )
                )
            } else {
                // Unlike the other risk rows, UV dose gets its label and color from
                // getUvExposureTextAndColor, which takes the raw percentage rather than a
                // high-risk flag.
                val pair = us.ixdelin.uvsense.utils.getUvExposureTextAndColor(uvExposure)
                // Without a Context the fallback is built directly, for example 42 becomes "42%".
                val textString = context?.getString(
                    R.string.value_with_symbol,
                    uvExposure.toString(),
                    "%"
                ) ?: "${uvExposure}%"
                // The arguments are passed by position. The named calls below use pair.second as
                // highlightColor and pair.first as valueLabelDay, and this call follows the same
                // pattern.
                uvDoseValues.add(TrendValue(textString, pair.second, pair.first))

            }
            trends.add(
                Trend(
                    R.drawable.ic_weather_card_uv_index_sun,
                    R.string.my_uv_dose,
                    uvDoseValues
                )
            )

            val uvIndexValues = mutableListOf<TrendValue>()
            // The high-risk test below runs on the unrounded uvIndex, and rounding happens only
            // for the text. Two readings that display the same integer can therefore get different
            // risk labels.
            if (uvIndex.isValueExtreme()) {
                val naText = context?.getString(R.string.na) ?: ""
                uvIndexValues.add(
                    TrendValue(
                        highlightValue = naText,
                        highlightColor = android.R.color.black,
                        valueLabelDay = 0
                    )
                )
            } else {
                // getTrendTextAndColor takes only the high-risk flag, so label and color depend
                // only on which side of the risk threshold the reading falls.
                val pair = us.ixdelin.uvsense.utils.getTrendTextAndColor(
                    uvIndex.isHighRiskUvIndex()
                )
                // roundToInt rounds halves up, so 5.5 shows "6" and 5.4 shows "5".
                uvIndexValues.add(
                    TrendValue(
                        highlightValue = uvIndex.roundToInt().toString(),
                        highlightColor = pair.second,
                        valueLabelDay = pair.first
                    )
                )
            }
            trends.add(
                Trend(
                    R.drawable.ic_uv_index_trend,
                    R.string.uv_index,
                    uvIndexValues
                )
            )

            val aqiValues = mutableListOf<TrendValue>()
            // Air quality follows the same NA and risk pattern as UV index, but its text comes
            // straight from toString, with no rounding.
            if (aqi.isValueExtreme()) {
                val naText = context?.getString(R.string.na) ?: ""
                aqiValues.add(
                    TrendValue(
                        highlightValue = naText,
                        highlightColor = android.R.color.black,
                        valueLabelDay = 0
                    )
                )
            } else {
                val pair = us.ixdelin.uvsense.utils.getTrendTextAndColor(aqi.isHighRiskAQI())
                aqiValues.add(
                    TrendValue(
                        highlightValue = aqi.toString(),
                        highlightColor = pair.second,
                        valueLabelDay = pair.first
                    )
                )
            }
            trends.add(Trend(R.drawable.ic_wind_grey, R.string.air_quality, aqiValues))

            val pollenValues = mutableListOf<TrendValue>()
            if (pollen.isValueExtreme()) {
                val naText = context?.getString(R.string.na) ?: ""
                pollenValues.add(
                    TrendValue(
                        highlightValue = naText,
                        highlightColor = android.R.color.black,
                        valueLabelDay = 0
                    )
                )
            } else {
                // The label and color come from isHighRiskPollen in the same two-way choice; the
                // pollen value is rounded for the text.
                val pollenLevel = us.ixdelin.uvsense.utils.getTrendTextAndColor(pollen.isHighRiskPollen())
                pollenValues.add(
                    TrendValue(
                        highlightValue = pollen.roundToInt().toString(),
                        highlightColor = pollenLevel.second,
                        valueLabelDay = pollenLevel.first
                    )
                )
            }
            trends.add(Trend(R.drawable.ic_pollen_level, R.string.pollen_level, pollenValues))

            val temperatureValues = mutableListOf<TrendValue>()
            // Temperature and humidity get no risk coloring: outside the NA case they are always
            // black, with label 0.
            if (temperature.isValueExtreme()) {
                val naText = context?.getString(R.string.na) ?: ""
                temperatureValues.add(
                    TrendValue(
                        highlightValue = naText,
                        highlightColor = android.R.color.black,
                        valueLabelDay = 0
                    )
                )
            } else {
                // No unit conversion happens here. The rounded number is printed next to whatever
                // getTempSelectedUnit returns, and without a Context 21.6 becomes "22° " followed
                // by that unit.
                val valueString = context?.getString(
                    R.string.temperature_value_with_unit,
                    temperature.roundToInt().toString(),
                    us.ixdelin.uvsense.utils.getTempSelectedUnit()
                ) ?: "${temperature.roundToInt()}° ${us.ixdelin.uvsense.utils.getTempSelectedUnit()}"
                temperatureValues.add(
                    TrendValue(
                        highlightValue = valueString,
                        highlightColor = android.R.color.black,
                        valueLabelDay = 0
                    )
                )
            }
            trends.add(
                Trend(
                    R.drawable.ic_activity_temperature,
                    R.string.temperature,
                    temperatureValues
                )
            )

            val humidityValues = mutableListOf<TrendValue>()
            if (humidity.isValueExtreme()) {
                val naText = context?.getString(R.string.na) ?: ""
                humidityValues.add(
                    TrendValue(
                        highlightValue = naText,
                        highlightColor = android.R.color.black,
                        valueLabelDay = 0
                    )
                )
            } else {
                // Humidity is rounded and given a percent sign, for example 64.5 becomes "65%" in
                // the fallback.
                val valueString = context?.getString(
                    R.string.value_with_symbol,
                    humidity.roundToInt().toString(),
                    "%"
                ) ?: "${humidity.roundToInt()}%"
                humidityValues.add(
                    TrendValue(
                        highlightValue = valueString,
                        highlightColor = android.R.color.black,
                        valueLabelDay = 0
                    )
                )
            }
            trends.add(
                Trend(
                    R.drawable.ic_card_weather_humidity,
                    R.string.humidity,
                    humidityValues
                )
            )

            // The list always has six entries, because each metric block adds exactly one value
            // and one trend.
            return trends
        }

        /**
         * Returns the singular "day" string only when value is exactly 1; zero, negative and
         * larger counts all take "days". Both strings are fetched and lowercased with the default
         * locale. With a null Context the result is empty, so a caller's "3 " plus this text ends
         * in a trailing space.
         */
        private fun getDayOrDays(context: Context?, value: Int): String {
            val daysText = context?.getString(R.string.days)?.toLowerCase(Locale.getDefault()) ?: ""
            val dayText = context?.getString(R.string.day)?.toLowerCase(Locale.getDefault()) ?: ""
            return if (value == 1) {
                dayText
            } else {
                daysText
            }
        }

        /**
         * Builds the same six trends as getDayTrends, in the same order, with two values each. The
         * favorable value comes first, in bright green, and the unfavorable one second, in the
         * poor air-quality color. For UV dose, UV index, air quality and pollen the values are day
         * counts such as "4 days" or "1 day", with no NA check. For temperature and humidity each
         * side is checked separately and may become NA.
         */
        fun TrendAggregatedDayData.getAggregateTrends(
            context: Context?,
            uvExposure: Pair<Int, Int>
        ): List<Trend> {

            val trends = mutableListOf<Trend>()

            val uvDoseValues = mutableListOf<TrendValue>()
            // uvExposure.first is labelled safe, while the other count rows label their first
            // value low_risk. For example, (5, 2) yields "5 days" and "2 days".
            uvDoseValues.add(
                TrendValue(
                    highlightValue = "${uvExposure.first} ${getDayOrDays(context, uvExposure.first)}",
                    highlightColor = R.color.colorBrightGreen,
                    valueLabelDay = R.string.safe
                )
            )
            uvDoseValues.add(
                TrendValue(
                    highlightValue = "${uvExposure.second} ${
                        getDayOrDays(
                            context,
                            uvExposure.second
                        )
                    }",
                    highlightColor = R.color.air_quality_poor,
                    valueLabelDay = R.string.high_risk
                )
            )
            trends.add(
                Trend(
                    R.drawable.ic_weather_card_uv_index_sun,
                    R.string.my_uv_dose,
                    uvDoseValues
                )
            )

            // uvIndexes, pollutants and pollens are integer day counts read straight from the
            // receiver, without any isValueExtreme check.
            val uvIndexValues = mutableListOf<TrendValue>()
            uvIndexValues.add(
                TrendValue(
                    highlightValue = "${uvIndexes.first} ${getDayOrDays(context, uvIndexes.first)}",
                    highlightColor = R.color.colorBrightGreen,
                    valueLabelDay = R.string.low_risk
                )
            )
            uvIndexValues.add(
                TrendValue(
                    highlightValue = "${uvIndexes.second} ${getDayOrDays(context, uvIndexes.second)}",
                    highlightColor = R.color.air_quality_poor,
                    valueLabelDay = R.string.high_risk
                )
            )
            trends.add(Trend(R.drawable.ic_uv_index_trend, R.string.uv_index, uvIndexValues))

            // The pollutants counts feed the air quality row.
            val airQualityValues = mutableListOf<TrendValue>()
            airQualityValues.add(
                TrendValue(
                    highlightValue = "${pollutants.first} ${getDayOrDays(context, pollutants.first)}",
                    highlightColor = R.color.colorBrightGreen,
                    valueLabelDay = R.string.low_risk
                )
            )
            airQualityValues.add(
                TrendValue(
                    highlightValue = "${pollutants.second} ${
                        getDayOrDays(
                            context,
                            pollutants.second
                        )
                    }",
                    highlightColor = R.color.air_quality_poor,
                    valueLabelDay = R.string.high_risk
                )
            )
            trends.add(
                Trend(
                    R.drawable.ic_wind_grey,
                    R.string.air_quality,
                    airQualityValues
                )
            )

            val pollenValues = mutableListOf<TrendValue>()
            pollenValues.add(
                TrendValue(
                    highlightValue = "${pollens.first} ${getDayOrDays(context, pollens.first)}",
                    highlightColor = R.color.colorBrightGreen,
                    valueLabelDay = R.string.low_risk
                )
            )
            pollenValues.add(
                TrendValue(
                    highlightValue = "${pollens.second} ${getDayOrDays(context, pollens.second)}",
                    highlightColor = R.color.air_quality_poor,
                    valueLabelDay = R.string.high_risk
                )
            )
            trends.add(Trend(R.drawable.ic_pollen_level, R.string.pollen_level, pollenValues))

            val temperatureValues = mutableListOf<TrendValue>()
            // Each side of the temperature pair is checked on its own, so one side can read NA
            // while the other shows a value. An NA side loses its lowest or highest label and
            // green or poor color.
            if (temperatures.first.isValueExtreme()) {
                val naText = context?.getString(R.string.na) ?: ""
                temperatureValues.add(
                    TrendValue(
                        highlightValue = naText,
                        highlightColor = android.R.color.black,
                        valueLabelDay = 0
                    )
                )
            } else {
                // This uses the same format and fallback as the single-day temperature, but gets
                // the green color and the lowest label.
                val textString = context?.getString(
                    R.string.temperature_value_with_unit,
                    temperatures.first.roundToInt().toString(),
                    us.ixdelin.uvsense.utils.getTempSelectedUnit()
                ) ?: "${temperatures.first.roundToInt()}° ${us.ixdelin.uvsense.utils.getTempSelectedUnit()}"
                temperatureValues.add(
                    TrendValue(
                        highlightValue = textString,
                        highlightColor = R.color.colorBrightGreen,
                        valueLabelDay = R.string.lowest
                    )
                )
            }

            // The highest entry is always added after the lowest one. Index 0 is therefore the
            // lowest slot and index 1 the highest, even when either slot is NA.
            if (temperatures.second.isValueExtreme()) {
                val naText = context?.getString(R.string.na) ?: ""
                temperatureValues.add(
                    TrendValue(
                        highlightValue = naText,
                        highlightColor = android.R.color.black,
                        valueLabelDay = 0
                    )
                )
            } else {
                val textString = context?.getString(
                    R.string.temperature_value_with_unit,
                    temperatures.second.roundToInt().toString(),
                    us.ixdelin.uvsense.utils.getTempSelectedUnit()
                ) ?: "${temperatures.second.roundToInt()}° ${us.ixdelin.uvsense.utils.getTempSelectedUnit()}"
                temperatureValues.add(
                    TrendValue(
                        highlightValue = textString,
                        highlightColor = R.color.air_quality_poor,
                        valueLabelDay = R.string.highest
                    )
                )
            }
            trends.add(
                Trend(
                    R.drawable.ic_activity_temperature,
                    R.string.temperature,
                    temperatureValues
                )
            )

            // Humidity repeats the temperature pattern with a percent sign instead of a unit. For
            // example, (40.2, 88.5) gives "40%" and "89%" in the fallback.
            val humidityValues = mutableListOf<TrendValue>()
            if (humidities.first.isValueExtreme()) {
                val naText = context?.getString(R.string.na) ?: ""
                humidityValues.add(
                    TrendValue(
                        highlightValue = naText,
                        highlightColor = android.R.color.black,
                        valueLabelDay = 0
                    )
                )
            } else {
                val valueString = context?.getString(
                    R.string.value_with_symbol,
                    humidities.first.roundToInt().toString(),
                    "%"
                ) ?: "${humidities.first.roundToInt()}%"
                humidityValues.add(
                    TrendValue(
                        highlightValue = valueString,
                        highlightColor = R.color.colorBrightGreen,
                        valueLabelDay = R.string.lowest
                    )
                )
            }

            if (humidities.second.isValueExtreme()) {
                val naText = context?.getString(R.string.na) ?: ""
                humidityValues.add(
                    TrendValue(
                        highlightValue = naText,
                        highlightColor = android.R.color.black,
                        valueLabelDay = 0
                    )
                )
            } else {
                val valueString = context?.getString(
                    R.string.value_with_symbol,
                    humidities.second.roundToInt().toString(),
                    "%"
                ) ?: "${humidities.second.roundToInt()}%"
                humidityValues.add(
                    TrendValue(
                        highlightValue = valueString,
                        highlightColor = R.color.air_quality_poor,
                        valueLabelDay = R.string.highest
                    )
                )
            }
            trends.add(
                Trend(
                    R.drawable.ic_card_weather_humidity,
                    R.string.humidity,
                    humidityValues
                )
            )
            // The list always has six trends of two values each, because every side of every pair
            // adds exactly one entry.
            return trends
        }
    }

}
