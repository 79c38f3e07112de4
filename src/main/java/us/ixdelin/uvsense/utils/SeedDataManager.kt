/*
 * Generates fake history in the Realm database for a number of past days. seedDataFor walks day by
 * day from midnight, and for each day saveHistoricalData writes 25 LocationData samples and then
 * an AggregateDayData summary, and addSyncsFor writes a few sensor syncs. Each sync is a
 * ReadingPair of two Reading rows, and some syncs are wrapped in a PerformedActivity. The instance
 * state carries over between calls: baseline carries the sensor level from one pair to the next,
 * and lastReadingPair links consecutive pairs for the uvGain calculation. Every write goes through
 * copyToRealmOrUpdate, so the caller must already have a write transaction open on the realm.
 */
package us.ixdelin.uvsense.utils

import io.realm.Realm
import io.realm.RealmList
import khronos.Duration
import khronos.plus
import us.ixdelin.uvsense.extensions.after
import us.ixdelin.uvsense.extensions.copyWith
import us.ixdelin.uvsense.extensions.isSame
import us.ixdelin.uvsense.models.AggregateDayData
import us.ixdelin.uvsense.models.Conditions
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.Pass
import us.ixdelin.uvsense.models.PerformedActivity
import us.ixdelin.uvsense.models.Pollen
import us.ixdelin.uvsense.models.Pollutants
import us.ixdelin.uvsense.models.Reading
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.models.RealmEntry
import us.ixdelin.uvsense.models.SpecificPollenInfo
import us.ixdelin.uvsense.models.UserActivity
import us.ixdelin.uvsense.models.getAverages
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SeedDataManager(var realm: Realm) {

    /**
     * Raw adc0 level of the simulated sensor. addRawSyncFor raises it for the first reading of a
     * pair and then resets it to around 10 for the second.
     */
    var baseline = 10
    /**
     * 86,400,000 ms, which still fits in an Int.
     */
    val MILLISECONDS_IN_DAY = 1000 * 60 * 60 * 24
    /**
     * Most recently saved pair. It persists across days and syncs, so saveReadingPair can compare
     * the next pair against it.
     */
    var lastReadingPair: ReadingPair? = null
    val sensorId = "0011001100110011"

    fun seedDataFor(days: Int) {
        val start = Calendar.getInstance(Locale.US)
        // get starting day
        for (i in 1..days) {
            // Moves back one whole day per iteration, so seedDataFor(3) starts three days before
            // now.
            start.timeInMillis -= MILLISECONDS_IN_DAY
        }
        do {
            // Clearing the hour, minute and second makes each day's data anchor at midnight;
            // milliseconds are not reset.
            start[Calendar.HOUR_OF_DAY] = 0
            start[Calendar.MINUTE] = 0
            start[Calendar.SECOND] = 0

            // Writes the day's history before its syncs, and both receive the same midnight Date.
            saveHistoricalData(start.time)
            addSyncsFor(start.time)

            // Advances one day; the loop stops once start falls on the same day as now according
            // to isSame.
            start.timeInMillis += MILLISECONDS_IN_DAY
        } while (!start.time.isSame(Date()))
    }

    private fun addSyncsFor(date: Date) {
        // The loop below is inclusive, so a value of 2 here gives three syncs in the day.
        val rand = rand(0..5)
        val times = mutableListOf<Int>()
        for (i in 0..rand) {
            times.add(rand(0..23))
        }
        // Sorting the hours makes the pairs save in time order, which saveReadingPair relies on
        // when it diffs each pair against the previous one.
        times.sort()
        for (i in times.indices) {
            val time = times[i]
            val minutes = rand(0..59)
            val datePlusH = date.copyWith(hour = time, minute = minutes)
            // The first sync of the day is always a plain sync; later ones are either a plain sync
            // or an activity, depending on getRandomBool.
            if (i == 0 || getRandomBool()) addRawSyncFor(datePlusH)
            else addActivityFor(datePlusH)
        }
    }

    /**
     * Records two syncs for one activity, one at its start and one activityDuration later, then
     * ties both pairs to a PerformedActivity with the start and end times as epoch-millisecond
     * doubles.
     */
    private fun addActivityFor(date: Date) {
        val location = MockedLocation.during(date)
        val before = addRawSyncFor(date)
        // abs keeps the duration non-negative even when avgOutTime is negative.
        val activityDuration = kotlin.math.abs(location.avgOutTime + rand(0..80))
        val after = addRawSyncFor(date.after(activityDuration))
        val activity = PerformedActivity(
            UserActivity.random.id,
            date.after(activityDuration),
            DateTimeUtil.timeOfDay(date),
            location.address,
            before,
            after,
            date.time.toDouble(),
            date.after(activityDuration).time.toDouble()
        )
        realm.copyToRealmOrUpdate(activity)
    }

    /**
     * Builds one sync: location conditions and pollutants jittered around fixed centres, plus two
     * readings. The first reading is raised by a derived uv amount; the second falls back near
     * baseline.
     */
    private fun addRawSyncFor(date: Date): ReadingPair {
        val location = MockedLocation.during(date)

        val conditions = Conditions().apply {
            humidity = location.humidity + rand(-5..5) / 100.0
            temperature = location.temperature.toDouble() + rand(-5..5)
            uvIndex = kotlin.math.abs(location.uvIndex + rand(-2..2)).toDouble()
            weather = "clear-day"
        }

        val pollutants = Pollutants().apply {
            aqi = 40 + rand(-30..30)
            co = 380 + rand(-50..50).toDouble()
            no2 = 21 + rand(-10..10).toDouble()
            o3 = 60 + rand(-30..30).toDouble()
            pm10 = 40 + rand(-30..30).toDouble()
            pm25 = 25 + rand(-20..20).toDouble()
            so2 = 48 + rand(-30..30).toDouble()
        }

        val locationData = LocationData(
            _ID = date.time.toString(), lastLocationTime = date.time, address = location.address,
            lat = location.latitude, lng = location.longitude, conditions = conditions,
            pollutants = pollutants
        )

        // Example: avgOutTime 40 and a draw of 20 give 60 / 5 = 12, and uvIndex 6 gives 6 / 3f =
        // 2.0, so uv = 24.
        val uv = (kotlin.math.abs(location.avgOutTime + rand(0..80)) / 5 * (location.uvIndex / 3f)).toInt()

        // Raising the baseline before the first reading makes that reading, for example 10 + 24 =
        // 34, carry the simulated exposure.
        baseline += uv
        val firstReading = Reading(
            tagId = sensorId,
            adc0 = baseline,
            pass = Pass.BEFORE.value
        ).apply { UVExposureAssistant.addExposureDataTo(this) }
        realm.copyToRealmOrUpdate(firstReading)

        // Resetting to 10 ± 2 makes the second reading, and the next pair's starting point, close
        // to the baseline again.
        baseline = 10 + rand(-2..2)
        val secondReading = Reading(
            tagId = sensorId,
            adc0 = baseline,
            pass = Pass.BEFORE.value
        ).apply { UVExposureAssistant.addExposureDataTo(this) }
        realm.copyToRealmOrUpdate(secondReading)

        return saveReadingPair(ReadingPair(
            initialReading = firstReading,
            finalReading = secondReading,
            date = date,
            locationData = locationData
        ))
    }

    /**
     * Saves a pair and links it to the previous one, then remembers it as lastReadingPair for the
     * next call.
     */
    private fun saveReadingPair(readingPair: ReadingPair): ReadingPair {
        lastReadingPair?.let { previousPair ->
            if (previousPair.date!!.isSame(readingPair.date!!)) {
                // Only when both pairs fall on the same day: the gain is this pair's initial
                // uva+uvb minus the previous pair's final uva+uvb.
                readingPair.uvGain = readingPair.initialReading!!.uva + readingPair.initialReading!!.uvb -
                        previousPair.finalReading!!.uva - previousPair.finalReading!!.uvb
            }
            // Values below 1e-10, including any negative difference, are stored as 0.0.
            if (readingPair.uvGain!! < 0.0000000001) readingPair.uvGain = 0.0
            realm.copyToRealmOrUpdate(previousPair)
        }
        realm.copyToRealmOrUpdate(readingPair)
        lastReadingPair = readingPair
        return readingPair
    }

    /**
     * Writes 25 samples (i = 0..24), each offset from date by a Duration built from i. Each
     * sample's timestamp is also its _ID string, so it updates rather than duplicates when
     * re-seeded.
     */
    private fun saveHistoricalData(date: Date) {
        val data = mutableListOf<LocationData>()

        (0..24).forEach { i ->
            val locationData = LocationData()
            val location = MockedLocation.during(date)
            with(locationData) {
                lat = location.latitude
                lng = location.longitude
                lastLocationTime = (date + Duration(11, i)).time
                _ID = lastLocationTime.toString()
                conditions = Conditions().apply {
                    humidity = location.humidity + rand(-5..5) / 100.0
                    temperature = location.temperature.toDouble() + rand(-5..5)
                    uvIndex = kotlin.math.abs(5 + rand(-4..4)).toDouble()
                    weather = "clear-day"
                }
                pollutants = Pollutants().apply {
                    aqi = 40 + rand(-30..30)
                    co = 380 + rand(-50..50).toDouble()
                    no2 = 21 + rand(-10..10).toDouble()
                    o3 = 60 + rand(-30..30).toDouble()
                    pm10 = 40 + rand(-30..30).toDouble()
                    pm25 = 25 + rand(-20..20).toDouble()
                    so2 = 48 + rand(-30..30).toDouble()
                }
                pollen = Pollen(
                    index = kotlin.math.abs(5 + rand(-4..4)).toDouble(),
                    types = RealmList(
                        SpecificPollenInfo("Elm", 0),
                        SpecificPollenInfo("Grasses", 1),
                        SpecificPollenInfo("Chenopods", 2)
                    )
                )
            }
            data.add(locationData)
            realm.copyToRealmOrUpdate(locationData)
        }
        saveAggregateDayData(date, data)
    }

    private fun saveAggregateDayData(date: Date, locationData: List<LocationData>) {
        // Averages come from the same 25 samples just written in saveHistoricalData.
        val (conditions, pollutants) = getAverages(locationData)
        val location = MockedLocation.during(date)
        val entries = RealmList<RealmEntry>()
        entries.addAll(getRandomUVEntries())
        // totalUV is the last running-total value. For the min fields a missing value maps to
        // MAX_VALUE, and for the max fields it maps to 0, so missing data never wins either
        // comparison.
        val aggregateData = AggregateDayData(
            date = date,
            address = location.address,
            totalUV = entries.last()?.y ?: 0f,
            avgConditions = conditions,
            avgPollutants = pollutants,
            uvIndexMin = locationData.map { it.conditions?.uvIndex ?: Double.MAX_VALUE }.minOrNull(),
            uvIndexMax = locationData.map { it.conditions?.uvIndex ?: 0.0 }.maxOrNull(),
            pollenMin = locationData.map { it.pollen?.index ?: Double.MAX_VALUE }.minOrNull(),
            pollenMax = locationData.map { it.pollen?.index ?: 0.0 }.maxOrNull(),
            aqiMin = locationData.map { it.pollutants?.aqi ?: Int.MAX_VALUE }.minOrNull(),
            aqiMax = locationData.map { it.pollutants?.aqi ?: 0 }.maxOrNull(),
            uvEntries = entries,
            activities = RealmList()
        )
        realm.copyToRealmOrUpdate(aggregateData)
    }

    /**
     * Builds 25 hourly points where even indices add 0 and odd indices add a random 0..12, then
     * turns them into a cumulative sum.
     */
    private fun getRandomUVEntries(): List<RealmEntry> {
        val list = List(25) { index ->
            RealmEntry(index.toFloat(), if (index % 2 == 0) 0f else rand(0..12).toFloat())
        }
        // turn the values into a running total
        list.forEachIndexed { index, realmEntry ->
            if (index > 0) realmEntry.y += list[index - 1].y
        }
        // Example: y values [0, 5, 0, 3] become [0, 5, 5, 8]; entries are updated in place in
        // index order, so list[index - 1] is already a total.
        return list
    }

}
