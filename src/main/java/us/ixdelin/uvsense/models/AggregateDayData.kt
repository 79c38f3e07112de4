/*
 * Builds one day's summary of UV exposure and local conditions as a Realm object that can also be
 * parcelled. getAggregateDayData is the entry point: it sums the day's reading pairs and averages
 * the location records through getAverages. It also takes min and max values straight from those
 * records, queries the activities stopped that day and builds hourly cumulative chart points with
 * createUVEntries. The percentage properties on the class compare the stored totals with the
 * default user's skin tone limits each time they are read, so they change if that skin tone
 * changes.
 */
package us.ixdelin.uvsense.models

import android.os.Parcelable
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.android.parcel.Parcelize
import us.ixdelin.uvsense.extensions.isHighRiskUvDose
import com.vicpin.krealmextensions.query
import khronos.endOfDay
import us.ixdelin.uvsense.extensions.hourOfDay
import us.ixdelin.uvsense.extensions.startOfDay
import us.ixdelin.uvsense.extensions.isSame
import us.ixdelin.uvsense.extensions.isToday
import us.ixdelin.uvsense.utils.DateTimeUtil

/**
 * Each instance built with the default key gets a fresh random UUID as its primary key, so two
 * summaries built for the same date do not share a key unless _ID is set.
 */
@Parcelize
open class AggregateDayData(
    @PrimaryKey var _ID: String = UUID.randomUUID().toString(),
    var date: Date = Date(),
    var address: String = "",

    //-----Entry sum results-----//
    var totalUV: Float = 0.0f,
    var totalUVA: Float = 0.0f,
    var totalUVB: Float = 0.0f,

    //-----Average conditions-----//
    var avgConditions: Conditions? = null,
    var avgPollutants: Pollutants? = null,
    var avgPollen: Pollen? = null,

    //----- Descriptive conditions-----//
    var uvIndexMin: Double? = null,
    var uvIndexMax: Double? = null,

    var pollenMin: Double? = null,
    var pollenMax: Double? = null,

    var aqiMin: Int? = null,
    var aqiMax: Int? = null,

    var tempMin: Double? = null,
    var tempMax: Double? = null,

    var humidityMin: Double? = null,
    var humidityMax: Double? = null,

    var uvEntries: RealmList<RealmEntry>? = null,
    var activities: RealmList<PerformedActivity>? = null,

    var numOfReadingPairs: Int = 0
) : RealmObject(), Parcelable {

   //Total UV Exposure Percentage, not clamped
   val totalUVExposure: Int
      get() {
         // A NaN total is written back as 0 before use, because Float.roundToInt throws on NaN.
         if (totalUV.isNaN()){
            totalUV = 0f
         }
         // Percent of the skin tone's maxSunStock, left unclamped so it can pass 100: totalUV 300
         // over a maxSunStock of 200 gives 150.
         return ((totalUV / User.getDefault()._getSkinTone().maxSunStock) * 100).roundToInt()
      }

   //Total UVA Exposure Percentage, returns 0..100
   val totalUVAPercent: Int
      get() {
         if (totalUVA.isNaN()){
            totalUVA = 0f
         }
         val percent = ((totalUVA / User.getDefault()._getSkinTone().maxSunStockUva) * 100).roundToInt()
         // A raw 130 becomes 100 and -5 becomes 0.
         return if (percent < 0) 0 else if (percent > 100) 100 else percent
      }

   //Total UVB Exposure Percentage, returns 0..100
   val totalUVBPercent: Int
      get() {
         if (totalUVB.isNaN()){
            totalUVB = 0f
         }
         val percent = ((totalUVB / User.getDefault()._getSkinTone().maxSunStockUvb) * 100).roundToInt()
         // Same clamp as for UVA, measured against maxSunStockUvb.
         return if (percent < 0) 0 else if (percent > 100) 100 else percent
      }

   /**
    * Uses the unclamped exposure, so values above 100 still reach the risk check.
    */
   val isHighRiskUvDose get() = totalUVExposure.isHighRiskUvDose()

}

fun getAggregateDayData(
    date: Date,
    locationData: List<LocationData>,
    readingPairs: List<ReadingPair>
): AggregateDayData {
    val (conditions, polluants, pollen) = getAverages(locationData)
    // Totals add up uvGain, uva and uvb over every reading pair; an empty list gives 0.
    val uvGain = readingPairs.map { it.uvGain }.sum().toFloat()
    val uva = readingPairs.map { it.uva }.sum().toFloat()
    val uvb = readingPairs.map { it.uvb }.sum().toFloat()
    val createdAt = User.getDefault().createdAt

    // For today the hour range stops one past getCurrentHourOfToday, so hours still to come get no
    // chart points; past days run to 24.
    val maxHour = if (date.isToday()) DateTimeUtil.getCurrentHourOfToday() + 1 else 24
    // On the day the default user was created, the chart starts at the creation hour; on any other
    // day it starts at 0.
    val minHour = if (date.isSame(createdAt)) createdAt.hourOfDay else 0
    val uvEntries = createUVEntries(readingPairs, maxHour, minHour)

    val performedActivities = RealmList<PerformedActivity>()
    // Activities are matched by stoppedAtMS within the date's day bounds, not through the reading
    // pairs, and are listed with the highest uvGainPercent first.
    performedActivities.addAll(PerformedActivity()
        .query { between("stoppedAtMS", date.startOfDay.time.toDouble(), date.endOfDay.time.toDouble()) }
        .sortedByDescending { it.uvGainPercent })

    // The address is taken from the last location record; with no records it is N/A.
    val address = if (locationData.isEmpty()) "N/A" else locationData.last().address
    // The min/max values are only computed when at least one location has pollutant data
    val noLocations = locationData.all { it.pollutants == null }
    // Negative or missing UV indexes are filtered out first, so the fallback values never apply;
    // if none remain, the result is null even when pollutant data exists.
    val uvIndexMin = if (noLocations) null else locationData.filter { (it.conditions?.uvIndex?:-1.0) >= 0 }.map { it.conditions?.uvIndex ?: Double.MAX_VALUE }.minOrNull()
    val uvIndexMax = if (noLocations) null else locationData.filter { (it.conditions?.uvIndex?:-1.0) >= 0 }.map { it.conditions?.uvIndex ?: 0.0 }.maxOrNull()

    // Missing pollen indexes are skipped for both the min and the max.
    val pollenMin = if (noLocations) null else locationData.mapNotNull { it.pollen?.index }.minOrNull()
    val pollenMax = if (noLocations) null else locationData.mapNotNull { it.pollen?.index }.maxOrNull()

    // No filter here: a location without pollutants maps to Int.MAX_VALUE for the minimum and to 0
    // for the maximum, so real AQI values decide the minimum whenever any exist.
    val aqiMin = if (noLocations) null else locationData.map { it.pollutants?.aqi ?: Int.MAX_VALUE }.minOrNull()
    val aqiMax = if (noLocations) null else locationData.map { it.pollutants?.aqi ?: 0 }.maxOrNull()

    // The filter drops missing temperatures.
    val temperatureMin = if (noLocations) null else locationData.filter { it.conditions?.temperature != null }.map { it.conditions?.temperature ?: Double.MAX_VALUE }.minOrNull()
    val temperatureMax = if (noLocations) null else locationData.filter { it.conditions?.temperature != null }.map { it.conditions?.temperature ?: -273.0 }.maxOrNull()

    // As with the UV index, a negative or missing humidity counts as absent.
    val humidityMin = if (noLocations) null else locationData.filter { (it.conditions?.humidity?:-1.0) >= 0 }.map { it.conditions?.humidity ?: Double.MAX_VALUE }.minOrNull()
    val humidityMax = if (noLocations) null else locationData.filter { (it.conditions?.humidity?:-1.0) >= 0 }.map { it.conditions?.humidity ?: 0.0 }.maxOrNull()

    return AggregateDayData(date = date, address = address, totalUV = uvGain, totalUVA = uva, totalUVB = uvb,
        avgConditions = conditions, avgPollutants = polluants, avgPollen = pollen,
        uvIndexMin = uvIndexMin, uvIndexMax = uvIndexMax, pollenMin = pollenMin, pollenMax = pollenMax,
        aqiMin = aqiMin, aqiMax = aqiMax, tempMin = temperatureMin, tempMax = temperatureMax,
        humidityMin = humidityMin, humidityMax = humidityMax,
        uvEntries = uvEntries, activities = performedActivities, numOfReadingPairs = readingPairs.count())

}

/**
 * Averages each group of fields only over the locations that carry that group, and returns null
 * for any group that no location has.
 */
fun getAverages(locationData: List<LocationData>) : LocationAvg {
    var conditionsCount = 0
    var uvIndexCount = 0
    var temperatureAverage = 0.0
    var humidityAverage = 0.0
    var uvIndexAverage = 0.0
    var weather = ""

    var pollenCount = 0
    var pollenAverage = 0.0

    var pollutantsCount = 0
    var coAverage = 0.0
    var no2Average = 0.0
    var o3Average = 0.0
    var pm10Average = 0.0
    var aqiAverage = 0
    var pm25Average = 0.0
    var so2Average = 0.0

    locationData.forEach {
        if (it.conditions != null) conditionsCount++
        if (it.pollutants != null) pollutantsCount++
        if (it.pollen != null) pollenCount++

        if (it.conditions!=null && it.conditions!!.uvIndex>=0) {
            // UV index has its own count because a negative value marks it as absent. If every
            // value is negative, the average below is -1.0, marking it absent.
            uvIndexAverage += it.conditions!!.uvIndex
            uvIndexCount++
        }

        // Locations without conditions add 0 here but are not counted, so temperatures 20 and 30
        // plus one location without conditions average (20+30+0)/2 = 25.
        temperatureAverage += it.conditions?.temperature ?:0.0
        humidityAverage += it.conditions?.humidity ?:0.0
        pollenAverage += it.pollen?.index ?:0.0

        coAverage += it.pollutants?.co?:0.0
        no2Average += it.pollutants?.no2?:0.0
        o3Average += it.pollutants?.o3?:0.0
        pm10Average += it.pollutants?.pm10?:0.0
        pm25Average += it.pollutants?.pm25?:0.0
        so2Average += it.pollutants?.so2?:0.0
        // AQI stays an Int, so the division at the end truncates: 50 and 51 average to 50.
        aqiAverage += it.pollutants?.aqi?:0
    }
    val conditions = if (conditionsCount == 0) null else {
        // Weather is not averaged: it is the last location's text, or N/A when that location lacks
        // conditions, even if earlier ones have them.
        weather = if (locationData.isEmpty()) "N/A" else locationData.last().conditions?.weather?:"N/A"
        Conditions(
            temperature = temperatureAverage / conditionsCount,
            humidity = humidityAverage / conditionsCount,
            uvIndex = if (uvIndexCount == 0) -1.0 else uvIndexAverage / uvIndexCount,
            weather = weather
        )
    }
    val pollutants = if (pollutantsCount == 0) null else Pollutants(
        co = coAverage / pollutantsCount,
        no2 = no2Average / pollutantsCount,
        o3 = o3Average / pollutantsCount,
        pm10 = pm10Average / pollutantsCount,
        pm25 = pm25Average / pollutantsCount,
        so2 = so2Average / pollutantsCount,
        aqi = aqiAverage / pollutantsCount
    )
    // Pollen Average
    val pollen = if (pollenCount== 0) null else Pollen(
        index = pollenAverage / pollenCount
    )
    return LocationAvg(conditions, pollutants, pollen)

}

/**
 * Builds cumulative chart points, with x as the hour and y as the running total of
 * getUvGainPercent, which is not the uvGain that is summed into totalUV.
 */
private fun createUVEntries(readingPairs: List<ReadingPair>, maxHour:Int, minHour:Int) : RealmList<RealmEntry> {
    val uvEntries = RealmList<RealmEntry>()
    var hourCumulativeGain = 0F
    // A zero point at minHour anchors the line, so minHour appears twice: once at 0 and once with
    // its own readings added.
    uvEntries.add(RealmEntry(minHour.toFloat(), hourCumulativeGain))
    (minHour..maxHour).forEach {
        // Every hour scans all reading pairs again, and the running total is never reset, so y
        // only falls if a gain is negative.
        readingPairs.filter { rp -> rp.date.hourOfDay == it }.forEach { hourCumulativeGain += it.getUvGainPercent() }
            uvEntries.add(RealmEntry(x = it.toFloat(), y = hourCumulativeGain))
    }
    return uvEntries
}
