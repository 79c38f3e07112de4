/*
 * Reduces a list of DayData entries to summary values: averages, highs and lows of pollen,
 * temperature, humidity, UV index, AQI, conditions and pollutants, plus per-day UV exposure series
 * for week and month graphs. Each aggregate follows the same path: keep the entries whose field is
 * non-null, return null if none remain, then map that field and apply average, max or min. The
 * graph methods read dates from the first and last entries, so they depend on the list being in
 * date order. The list is held read-only and never changed, so the methods can be called in any
 * order.
 */
package us.ixdelin.uvsense.models

import java.util.Date

import us.ixdelin.uvsense.extensions.addDays
import us.ixdelin.uvsense.extensions.changeMonthTo
import us.ixdelin.uvsense.extensions.dayOfMonth
import us.ixdelin.uvsense.extensions.dayOfWeek
import us.ixdelin.uvsense.extensions.getDayOfYear
import us.ixdelin.uvsense.extensions.firstDayOfWeek
import us.ixdelin.uvsense.extensions.indexOfMonth
import us.ixdelin.uvsense.utils.DateTimeUtil
import us.ixdelin.uvsense.utils.getTempInSelectedUnit

/**
 * This class helps to calculate derived values from a list of instances of DayData class
 * For example, the average UV values of five instances of DayData
 */


/* Handle this class with care. If you are passing a non-consecutive list, this results could be weird due to how data is parsed.
    Don't pass a non-consecutive list.
 */


class GroupedDayHelper(private val dayWiseData: List<DayData>) {

    /**
     * Turns an entry's date into a zero-based chart x position chosen by maxNumOfEntries. 7 is
     * matched first and gives day of week minus one. Any other value up to 31, including zero and
     * negatives, gives day of month minus one. Anything above 31 gives day of year minus one. For
     * example, maxNumOfEntries 30 and a date on the 5th gives 4f.
     */
    private fun getXCoordinate(dayData : DayData, maxNumOfEntries: Int) =
        when (maxNumOfEntries) {
            7 -> (dayData.agtDayData.date.dayOfWeek - 1).toFloat()
            in Int.MIN_VALUE..31 -> (dayData.agtDayData.date.dayOfMonth - 1).toFloat() // there are less than a month number of entries in this list
            else -> (dayData.agtDayData.date.time.getDayOfYear() - 1).toFloat()
        }

    /**
     * Entries without avgPollen are skipped rather than counted as zero, so indexes 2.0, null and
     * 4.0 average to 3.0, not 2.0.
     */
    fun getAveragePollen(): Pollen? {
        // This will average all non null pollen index values available in the given list.
        val pollenList = dayWiseData.filter { it.agtDayData.avgPollen != null }
        if (pollenList.isEmpty()) return null
        // This will be executed only if not empty.
        val pollenIndex = pollenList.map { it.agtDayData.avgPollen!!.index }.average()
        return Pollen(index = pollenIndex)
    }

    /**
     * Takes the largest daily pollenMax across the list. The low and high helpers below repeat
     * this filter-then-reduce shape, so a day missing the field is simply ignored.
     */
    private fun getHighPollen(): Pollen? {
        val pollenList = dayWiseData.filter { it.agtDayData.pollenMax != null }
        if (pollenList.isEmpty()) return null
        val maxPollen = pollenList.map { it.agtDayData.pollenMax!! }.maxOrNull() ?: 0.0
        return Pollen(index = maxPollen)
    }

    private fun getLowPollen(): Pollen? {
        val pollenList = dayWiseData.filter { it.agtDayData.pollenMin != null }
        if (pollenList.isEmpty()) return null
        val minPollen = pollenList.map { it.agtDayData.pollenMin!! }.minOrNull() ?: 0.0
        return Pollen(index = minPollen)
    }

    /**
     * Uses each day's tempInSelectedUnit. The high and low helpers pass raw tempMax and tempMin
     * through getTempInSelectedUnit, so all three results come back in the same unit.
     */
    fun getAverageTemp(): Double? {
        val tempList = dayWiseData.filter { it.agtDayData.avgConditions != null }
        if (tempList.isEmpty()) return null
        val avgTemp = tempList.map { it.agtDayData.avgConditions!!.tempInSelectedUnit }.average()
        return avgTemp
    }

    private fun getHighTemp(): Double? {
        val tempList = dayWiseData.filter { it.agtDayData.tempMax != null }
        if (tempList.isEmpty()) return null
        val highTemp =
            tempList.map { getTempInSelectedUnit(it.agtDayData.tempMax!!) }.maxOrNull() ?: 0.0
        return highTemp
    }

    private fun getLowTemp(): Double? {
        val tempList = dayWiseData.filter { it.agtDayData.tempMin != null }
        if (tempList.isEmpty()) return null
        val lowTemp =
            tempList.map { getTempInSelectedUnit(it.agtDayData.tempMin!!) }.minOrNull() ?: 0.0
        return lowTemp
    }


    /**
     * Shares the avgConditions filter with getAverageTemp, so both average over the same set of
     * days.
     */
    fun getAverageHumidity(): Double? {
        val humidityList = dayWiseData.filter { it.agtDayData.avgConditions != null }
        if (humidityList.isEmpty()) return null
        val avgHumidity = humidityList.map { it.agtDayData.avgConditions!!.humidity }.average()
        return avgHumidity
    }

    private fun getHighHumidity(): Double? {
        val humidityList = dayWiseData.filter { it.agtDayData.humidityMax != null }
        if (humidityList.isEmpty()) return null
        val maxHumidity = humidityList.map { it.agtDayData.humidityMax!! }.maxOrNull() ?: 0.0
        return maxHumidity
    }

    private fun getLowHumidity(): Double? {
        val humidityList = dayWiseData.filter { it.agtDayData.humidityMin != null }
        if (humidityList.isEmpty()) return null
        val minHumidity = humidityList.map { it.agtDayData.humidityMin!! }.minOrNull() ?: 0.0
        return minHumidity
    }

    /**
     * A negative uvIndex is left out of the average: readings 3.0, -1.0 and 5.0 give 4.0. A list
     * whose values are all negative returns null.
     */
    fun getAverageUvi(): Double? {
        val uviList = dayWiseData.filter { it.agtDayData.avgConditions != null && it.agtDayData.avgConditions!!.uvIndex >= 0 }
        if (uviList.isEmpty()) return null
        val avgUvi = uviList.map { it.agtDayData.avgConditions!!.uvIndex }.average()
        return avgUvi
    }

    private fun getHighUvi(): Double? {
        val uviList = dayWiseData.filter { it.agtDayData.uvIndexMax != null }
        if (uviList.isEmpty()) return null
        val maxUvi = uviList.map { it.agtDayData.uvIndexMax!! }.maxOrNull() ?: 0.0
        return maxUvi
    }

    private fun getLowUvi(): Double? {
        val uviList = dayWiseData.filter { it.agtDayData.uvIndexMin != null }
        if (uviList.isEmpty()) return null
        val minUvi = uviList.map { it.agtDayData.uvIndexMin!! }.minOrNull() ?: 0.0
        return minUvi
    }

    /**
     * Returns the AQI average as a Double. getAveragePollutants truncates the same average to Int,
     * so aqi values 3 and 4 give 3.5 here but 3 there.
     */
    fun getAverageAqi(): Double? {
        val aqiList = dayWiseData.filter { it.agtDayData.avgPollutants != null }
        if (aqiList.isEmpty()) return null
        val averageAqi = aqiList.map { it.agtDayData.avgPollutants!!.aqi }.average()
        return averageAqi
    }

    private fun getHighAqi(): Double? {
        val aqiList = dayWiseData.filter { it.agtDayData.aqiMax != null }
        if (aqiList.isEmpty()) return null
        // aqiMax is widened to Double so the result matches the other Double getters.
        val maxAqi = aqiList.map { it.agtDayData.aqiMax!!.toDouble() }.maxOrNull() ?: 0.0
        return maxAqi
    }

    private fun getLowAqi(): Double? {
        val aqiList = dayWiseData.filter { it.agtDayData.aqiMin != null }
        if (aqiList.isEmpty()) return null
        val minAqi = aqiList.map { it.agtDayData.aqiMin!!.toDouble() }.minOrNull() ?: 0.0
        return minAqi
    }

    /**
     * Each field is averaged on its own. The uvIndex filter applies only to uvIndex, so if every
     * day's uvIndex is negative, average() of the empty list yields NaN while temperature and
     * humidity still hold numbers. Weather is not averaged; it comes from the last entry that has
     * conditions. Temperature here is the stored temperature field, not tempInSelectedUnit.
     */
    fun getAverageConditions(): Conditions? {
        val filteredEntries = dayWiseData.filter { it.agtDayData.avgConditions != null }
        if (filteredEntries.isEmpty())
            return null
        return Conditions(
            temperature = filteredEntries.map { it.agtDayData.avgConditions!!.temperature }.average(),
            humidity = filteredEntries.map { it.agtDayData.avgConditions!!.humidity }.average(),
            uvIndex = filteredEntries.filter { it.agtDayData.avgConditions!!.uvIndex >= 0 }
                .map { it.agtDayData.avgConditions!!.uvIndex }.average(),
            weather = filteredEntries.last().agtDayData.avgConditions!!.weather
        )
    }

    /**
     * Minimums are taken per field, so the result can mix temperature from one day with humidity
     * from another. If every uvIndex is negative, uvIndex falls back to 0.0.
     */
    private fun getLowConditions(): Conditions? {
        val filteredEntries = dayWiseData.filter { it.agtDayData.avgConditions != null }
        if (filteredEntries.isEmpty())
            return null
        return Conditions(
            temperature = filteredEntries.map { it.agtDayData.avgConditions!!.temperature }
                .minOrNull() ?: 0.0,
            humidity = filteredEntries.map { it.agtDayData.avgConditions!!.humidity }.minOrNull()
                ?: 0.0,
            uvIndex = filteredEntries.filter { it.agtDayData.avgConditions!!.uvIndex >= 0 }
                .map { it.agtDayData.avgConditions!!.uvIndex }.minOrNull() ?: 0.0,
            weather = filteredEntries.last().agtDayData.avgConditions!!.weather
        )
    }

    /**
     * Mirrors getLowConditions with maxima. Weather again comes from the last entry with
     * conditions, not from the day that held any maximum.
     */
    private fun getHighConditions(): Conditions? {
        val filteredEntries = dayWiseData.filter { it.agtDayData.avgConditions != null }
        if (filteredEntries.isEmpty())
            return null
        return Conditions(
            temperature = filteredEntries.map { it.agtDayData.avgConditions!!.temperature }
                .maxOrNull() ?: 0.0,
            humidity = filteredEntries.map { it.agtDayData.avgConditions!!.humidity }.maxOrNull()
                ?: 0.0,
            uvIndex = filteredEntries.filter { it.agtDayData.avgConditions!!.uvIndex >= 0 }
                .map { it.agtDayData.avgConditions!!.uvIndex }.maxOrNull() ?: 0.0,
            weather = filteredEntries.last().agtDayData.avgConditions!!.weather
        )
    }

    /**
     * Each pollutant is averaged separately. aqi is truncated by toInt, so an average of 3.7
     * becomes 3. dominant is copied from the last entry that has pollutants.
     */
    fun getAveragePollutants(): Pollutants? {
        val filteredEntries = dayWiseData.filter { it.agtDayData.avgPollutants != null }
        if (filteredEntries.isEmpty())
            return null
        return Pollutants(
            co = filteredEntries.map { it.agtDayData.avgPollutants!!.co }.average(),
            no2 = filteredEntries.map { it.agtDayData.avgPollutants!!.no2 }.average(),
            o3 = filteredEntries.map { it.agtDayData.avgPollutants!!.o3 }.average(),
            pm10 = filteredEntries.map { it.agtDayData.avgPollutants!!.pm10 }.average(),
            pm25 = filteredEntries.map { it.agtDayData.avgPollutants!!.pm25 }.average(),
            so2 = filteredEntries.map { it.agtDayData.avgPollutants!!.so2 }.average(),
            aqi = filteredEntries.map { it.agtDayData.avgPollutants!!.aqi }.average().toInt(),
            dominant = filteredEntries.last().agtDayData.avgPollutants!!.dominant
        )
    }

    /**
     * Per-field minimums can come from different days. dominant is not passed, so the
     * constructor's default is used.
     */
    private fun getLowPollutants(): Pollutants? {
        val filteredEntries = dayWiseData.filter { it.agtDayData.avgPollutants != null }
        if (filteredEntries.isEmpty())
            return null
        return Pollutants(
            co = filteredEntries.map { it.agtDayData.avgPollutants!!.co }.minOrNull() ?: 0.0,
            no2 = filteredEntries.map { it.agtDayData.avgPollutants!!.no2 }.minOrNull() ?: 0.0,
            o3 = filteredEntries.map { it.agtDayData.avgPollutants!!.o3 }.minOrNull() ?: 0.0,
            pm10 = filteredEntries.map { it.agtDayData.avgPollutants!!.pm10 }.minOrNull() ?: 0.0,
            pm25 = filteredEntries.map { it.agtDayData.avgPollutants!!.pm25 }.minOrNull() ?: 0.0,
            so2 = filteredEntries.map { it.agtDayData.avgPollutants!!.so2 }.minOrNull() ?: 0.0,
            aqi = filteredEntries.map { it.agtDayData.avgPollutants!!.aqi }.minOrNull() ?: 0,
        )
    }

    private fun getHighPollutants(): Pollutants? {
        val filteredEntries = dayWiseData.filter { it.agtDayData.avgPollutants != null }
        if (filteredEntries.isEmpty())
            return null
        return Pollutants(
            co = filteredEntries.map { it.agtDayData.avgPollutants!!.co }.maxOrNull() ?: 0.0,
            no2 = filteredEntries.map { it.agtDayData.avgPollutants!!.no2 }.maxOrNull() ?: 0.0,
            o3 = filteredEntries.map { it.agtDayData.avgPollutants!!.o3 }.maxOrNull() ?: 0.0,
            pm10 = filteredEntries.map { it.agtDayData.avgPollutants!!.pm10 }.maxOrNull() ?: 0.0,
            pm25 = filteredEntries.map { it.agtDayData.avgPollutants!!.pm25 }.maxOrNull() ?: 0.0,
            so2 = filteredEntries.map { it.agtDayData.avgPollutants!!.so2 }.maxOrNull() ?: 0.0,
            aqi = filteredEntries.map { it.agtDayData.avgPollutants!!.aqi }.maxOrNull() ?: 0,
        )
    }

    /**
     * first() and last() throw NoSuchElementException on an empty list. Months are walked from the
     * first entry's indexOfMonth up to the last entry's. Each month takes its day strings from the
     * first entry's date with only the month changed. If the last index is smaller than the first,
     * the loop never runs and the result is empty.
     */
    fun getDayWiseUVValuesForMonth(): List<Float> {
        // returns a list of number of days in the current month with total uv exposure values for the entire month in a given list
        // If there isn't a value for a particular day, it's represented as -1
        var currentIndexMonth = dayWiseData.first().agtDayData.date.indexOfMonth
        val totalIndexMonth = dayWiseData.last().agtDayData.date.indexOfMonth
        val year = dayWiseData.first().agtDayData.date
        val graphData = ArrayList<Float>()
        while (currentIndexMonth <= totalIndexMonth) {
            // The whole list is rescanned once per month, and the values are appended in month
            // order. A list spanning the end of one month and the start of the next yields that
            // month's full day list followed by the next month's.
            val entriesForM = dayWiseData.filter {
                it.agtDayData.date.indexOfMonth == currentIndexMonth
            }
            val timeStampsForM = entriesForM.map { it.agtDayData.date.dayOfMonth.toString() }
            val daysInM = DateTimeUtil.dayList(year.changeMonthTo(currentIndexMonth))
            val graphDataForM =
                daysInM.map {
                    // Days are matched by string equality, so the strings from
                    // DateTimeUtil.dayList must use the same unpadded form as
                    // dayOfMonth.toString(). A day with an entry but no reading pairs is
                    // still -1. If a day appears twice, indexOf picks the first entry.
                    if (timeStampsForM.contains(it) && entriesForM[timeStampsForM.indexOf(it)].agtDayData.numOfReadingPairs > 0) entriesForM[timeStampsForM.indexOf(
                        it
                    )].agtDayData.totalUVExposure.toFloat() else -1f
                }
            // Every month adds one value per string in its dayList, so the output length is the
            // sum of those counts, not the number of entries.
            graphData.addAll(graphDataForM)
            if (currentIndexMonth == totalIndexMonth)
                break
            currentIndexMonth += 1
        }
        return graphData
    }

    /**
     * dayWiseData[0] throws on an empty list. Slots 1 to 7 are matched against each entry's
     * dayOfWeek, and the slot's date is firstDayOfWeek of the first entry plus slot minus one
     * days.
     */
    fun getDayWiseUVValuesForWeek(): List<Float> {
        // returns a list of seven elements with uv exposure values for every day of given week in a given list.
        // if the user skipped a particular day, it's represented as zero. If there isn't a value for a particular day, it's represented as -1.
        val listOfTimestamps = dayWiseData.map{it.agtDayData.date.dayOfWeek}
        val startOfWeekTimestamp = dayWiseData[0].agtDayData.date.firstDayOfWeek
        return (1..7).map { timeStamp ->
            if(timeStamp in listOfTimestamps)
                // As in the month version, an entry with no reading pairs gives -1, and indexOf
                // uses the first entry when a weekday occurs twice.
                if(dayWiseData[listOfTimestamps.indexOf(timeStamp)].agtDayData.numOfReadingPairs > 0)  dayWiseData[listOfTimestamps.indexOf(timeStamp)].agtDayData.totalUVExposure.toFloat() else -1f
            else {
                // A missing day is -1 when its date is later than the current time or earlier than
                // the default user's createdAt, and 0 otherwise. For example, with entries for
                // slots 1 and 3 and the current time inside slot 4, slot 2 gives 0 and slots 5 to
                // 7 give -1. Date() is read fresh for each slot.
                if (startOfWeekTimestamp.addDays(timeStamp - 1).after(Date()) || startOfWeekTimestamp.addDays(timeStamp - 1).before(User.getDefault().createdAt)) -1f else 0f
            }
        }
    }
}
