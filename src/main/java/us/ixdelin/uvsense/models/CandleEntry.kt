/*
 * Turns grouped pollutant readings into chart candles, one per x position, each spanning the
 * lowest and highest usable value. The three adapter functions pick UV index, BAQI or pollen
 * figures out of location or daily data keyed by x. They pass a map of nullable doubles to
 * getCandleEntryList, which asks getMinMax for each key's bounds and drops keys that have none.
 * getXAxisLabels supplies the matching axis labels for each time perspective.
 */
package us.ixdelin.uvsense.models

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.toEnglishString

data class CandleEntry(val x:Float, val minY:Float, val maxY:Float)

/**
 * Each key keeps one reading per LocationData; null readings stay in the list and are skipped
 * later by getMinMax.
 */
fun getCandleEntryListFromLDCListMap(dataMap: Map<Int, List<LocationData>>, type: DescriptionPollutantType): List<CandleEntry> {
    return when (type) {
        DescriptionPollutantType.UVI -> getCandleEntryList(dataMap.map {
            it.key to it.value.map {
                it?.conditions?.uvIndex
            }
        }.toMap())
        DescriptionPollutantType.BAQI -> getCandleEntryList(dataMap.map {
            it.key to it.value.map {
                it?.pollutants?.aqi?.toDouble()
            }
        }.toMap())
        DescriptionPollutantType.POLLEN -> getCandleEntryList(dataMap.map {
            it.key to it.value.map {
                it?.pollen?.index
            }
        }.toMap())
    }
}

fun getCandleEntryListFromDayDataListMap(dataMap: Map<Int, List<DayData>>, type: DescriptionPollutantType): List<CandleEntry> {
    return when (type) {
        DescriptionPollutantType.UVI -> getCandleEntryList(dataMap.map {
            it.key to it.value.map {
                // Each day adds both its max and min to one flat list, so the candle spans all
                // days: (max 6, min 1) and (max 8, min 2) give [6, 1, 8, 2], then (1, 8).
                listOf(it.agtDayData.uvIndexMax, it.agtDayData.uvIndexMin)
            }.flatten()
        }.toMap())
        DescriptionPollutantType.BAQI -> getCandleEntryList(dataMap.map {
            it.key to it.value.map {
                listOf(it.agtDayData.aqiMax?.toDouble(), it.agtDayData.aqiMin?.toDouble())
            }.flatten()
        }.toMap())
        DescriptionPollutantType.POLLEN -> getCandleEntryList(dataMap.map {
            it.key to it.value.map {
                listOf(it.agtDayData.pollenMax, it.agtDayData.pollenMin)
            }.flatten()
        }.toMap())
    }
}

/**
 * One day per key; the min-then-max order does not matter because getMinMax works out the bounds
 * again.
 */
fun getCandleEntryListFromDayDataMap(dataMap: Map<Int, DayData>, type: DescriptionPollutantType): List<CandleEntry> {
    return when (type) {
        DescriptionPollutantType.UVI -> getCandleEntryList(dataMap.map {
            it.key to listOf(it.value.agtDayData.uvIndexMin, it.value.agtDayData.uvIndexMax)
        }.toMap())
        DescriptionPollutantType.BAQI -> getCandleEntryList(dataMap.map {
            it.key to listOf(it.value.agtDayData.aqiMin?.toDouble(), it.value.agtDayData.aqiMax?.toDouble())
        }.toMap())
        DescriptionPollutantType.POLLEN -> getCandleEntryList(dataMap.map {
            it.key to listOf(it.value.agtDayData.pollenMin, it.value.agtDayData.pollenMax)
        }.toMap())
    }
}


/**
 * Keys with a null list or no usable bounds are dropped, so the result can be shorter than the
 * map; x is the key as a float.
 */
fun getCandleEntryList(dataMap: Map<Int, List<Double?>?>, filterNegativeValues: Boolean = true): List<CandleEntry> {

    return dataMap.filter {
        it.value != null
    }.map {
        val minMax = getMinMax(it.value!!, filterNegativeValues)
        if (minMax == null) null
        else CandleEntry(it.key.toFloat(), minMax.first.toFloat(), minMax.second.toFloat())
    }.filterNotNull().toMutableList()
}

// Returns (lowest, highest) of the usable values, or null when no bound was found
fun getMinMax(dataList: List<Double?>, filterNegativeValues: Boolean): Pair<Double, Double>? {
    // The sentinel starting values let the check at the end detect that no item replaced them.
    var min = Double.MAX_VALUE
    var max = Double.MIN_VALUE

    // Without this step an all-zero list would leave max at its sentinel and return null; with it,
    // [0.0, 0.0] gives (0.0, 0.0).
    if (dataList.contains(0.0)) {
        max = 0.0
    }

    // With filtering on, [null, 2.0, -1.0, 5.0] reduces to [2.0, 5.0] and yields (2.0, 5.0).
    dataList.filter { d -> d != null && !(filterNegativeValues && d < 0) }.forEach { item ->
        if (item!! < min) {
            min = item
        }
        if (item > max) {
            max = item
        }
    }
    // An empty or all-null list leaves min at Double.MAX_VALUE, so null is returned.
    return if ((listOf(Double.MAX_VALUE, Int.MAX_VALUE.toDouble(), Float.MAX_VALUE.toDouble()).contains(min)) || (listOf(Double.MIN_VALUE, Int.MIN_VALUE.toDouble(), Float.MIN_VALUE.toDouble()).contains(max))) {
        null
    } else {
        Pair(min, max)
    }
}

/**
 * Keys are x positions on the axis; any perspective other than 0 to 3 gives an empty map.
 */
fun getXAxisLabels(selectedPerspective: Int): Map<Int, String> {
    val languageContext = UVPApp.appContext.languageContext
    // In the monthly case the keys are zero-based day indexes labelled with one-based day numbers,
    // so index 6 shows "7".
    return when (selectedPerspective) {
        //Daily
        0 -> mapOf(
            6 to languageContext.getString(R.string._6_am),
            12 to languageContext.getString(R.string._12_pm),
            18 to languageContext.getString(R.string._6_pm)
        )
        //Weekly
        1 -> mapOf(
            0 to languageContext.getString(R.string.sunday),
            1 to languageContext.getString(R.string.monday),
            2 to languageContext.getString(R.string.tuesday),
            3 to languageContext.getString(R.string.wednesday),
            4 to languageContext.getString(R.string.thursday),
            5 to languageContext.getString(R.string.friday),
            6 to languageContext.getString(R.string.saturday)
        )
        //Monthly
        2 -> mapOf(
            6 to 7.toEnglishString(),
            13 to 14.toEnglishString(),
            20 to 21.toEnglishString(),
            27 to 28.toEnglishString()
        )
        //Yearly
        3 -> mapOf(
            0 to languageContext.getString(R.string.january_first_letter),
            1 to languageContext.getString(R.string.febuary_first_letter),
            2 to languageContext.getString(R.string.march_first_letter),
            3 to languageContext.getString(R.string.april_first_letter),
            4 to languageContext.getString(R.string.may_first_letter),
            5 to languageContext.getString(R.string.june_first_letter),
            6 to languageContext.getString(R.string.july_first_letter),
            7 to languageContext.getString(R.string.august_first_letter),
            8 to languageContext.getString(R.string.september_first_letter),
            9 to languageContext.getString(R.string.october_first_letter),
            10 to languageContext.getString(R.string.november_first_letter),
            11 to languageContext.getString(R.string.december_first_letter)
        )
        else -> mapOf()
    }
}
