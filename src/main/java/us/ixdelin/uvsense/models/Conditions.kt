/*
 * Stores a weather snapshot as a Realm object that can also be passed as a Parcelable, built from
 * either a Wunderground observation or a DarkSky response. The DarkSky path saves one record per
 * daily entry to the database as it loops, each with the current readings plus that day's and the
 * following day's sunrise and sunset times. It then returns the record whose start of day matches
 * today. Saved records are later found by start of day, so saving and querying must use the same
 * fixed-length timestamp form.
 */
package us.ixdelin.uvsense.models

import android.os.Parcelable
import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.save
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import khronos.with
import kotlinx.android.parcel.Parcelize
import java.util.Date
import java.util.UUID
import us.ixdelin.uvsense.apis.darkSkyApi.DarkSkyData
import us.ixdelin.uvsense.apis.wundergroundApi.WUndergroundObservation
import us.ixdelin.uvsense.extensions.getFixedLengthTimestamp
import us.ixdelin.uvsense.extensions.isHighRiskUvIndex
import us.ixdelin.uvsense.extensions.startOfDay
import us.ixdelin.uvsense.extensions.startOfNextDay
import us.ixdelin.uvsense.utils.getTempInSelectedUnit

/**
 * This class contains the weather data.
 */
@Parcelize
open class Conditions (@PrimaryKey var _ID: String = UUID.randomUUID().toString(),
                  var temperature: Double = Float.MIN_VALUE.toDouble(),
                  var humidity: Double = Float.MIN_VALUE.toDouble(),
                  var uvIndex: Double = Float.MIN_VALUE.toDouble(),
                  var weather: String = "",
                  var ozoneForUVBCal: Double = 0.0,
                  var sunsetTime: Long = 0,
                  var sunriseTime: Long = 0,
                  var nextDaySunriseTime: Long = 0,
                  var nextDaySunsetTime: Long = 0,
                  var startOfDayInMillis: Long = 0) : RealmObject(), Parcelable {

    /**
     * Converted through the shared unit helper on every read, so nothing is cached here.
     */
    val tempInSelectedUnit: Double
        get() {
            return getTempInSelectedUnit(temperature)
        }

    val isHighRiskUvIndex: Boolean
    get() = uvIndex.isHighRiskUvIndex()

    override fun toString(): String = "temperature: $temperature, humidity: $humidity, uvIndex: $uvIndex, weather: $weather"

    companion object {

        /**
         * One hour in milliseconds.
         */
        val sunriseAlarmOffsetInMillis = 3600000L

        /**
         * Helper function used to parse the weather data parsed from the Wunderground Api into this.
         *
         * @param weatherData - Weather data parsed from the Wunderground Api
         * @return Conditions - return formatted data.
         */
        @Synchronized
        fun getFromWeatherData(weatherData: WUndergroundObservation): Conditions {
            // The "%" sign is stripped before parsing humidity, which throws if the rest isn't
            // numeric, while an unparseable UV value becomes -1.0.
            return Conditions(
                    temperature = weatherData.tempF,
                    humidity = weatherData.relativeHumidity.replace("%", "").toDouble(),
                    uvIndex = weatherData.uV.toDoubleOrNull() ?: -1.0,
                    weather = weatherData.weather)
        }

        /**
         * Helper function used to parse the weather data parsed from the DarkSky Api into this.
         *
         * @param darkSkyData - Weather data parsed from the DarkSky Api
         * @return Conditions? - return formatted data or null if nothing.
         */
        @Synchronized
        fun getFromDarkSkyData(darkSkyData: DarkSkyData): Conditions? {

            // Stays null when the daily list is empty or when no entry falls on today.
            var returnVal: Conditions? = null

            val kData = darkSkyData.daily.data

            // Taken once before the loop so every entry is compared against the same day.
            val startOfDay = Date().startOfDay

            if(kData.isNotEmpty()) {
                for (i in kData.indices) {

                    // For entry i this is the following day's entry, or null for the last one;
                    // with 3 entries, i = 2 gives null.
                    val data = if (i + 1 < kData.size) {
                        kData[i + 1]
                    } else {
                        null
                    }

                    // With no following entry, next-day sunrise and sunset fall back to 07:00 and
                    // 19:00 on the day after this entry. The Date is built from startOfDayInMillis
                    // times 1000, so that value is treated as seconds.
                    val conditions: Conditions = Conditions(temperature = darkSkyData.currently.temperature,
                            humidity = darkSkyData.currently.humidity * 100,
                            uvIndex = darkSkyData.currently.uvIndex,
                            weather = darkSkyData.currently.icon,
                            ozoneForUVBCal = darkSkyData.currently.ozone,
                            sunsetTime = kData[i].sunsetTime,
                            sunriseTime = kData[i].sunriseTime,
                            nextDaySunriseTime = data?.sunriseTime ?: Date(kData[i].startOfDayInMillis * 1000L).startOfNextDay.with(hour = 7, minute = 0, second = 0).time.getFixedLengthTimestamp(10),
                            nextDaySunsetTime = data?.sunsetTime ?: Date(kData[i].startOfDayInMillis * 1000L).startOfNextDay.with(hour = 19, minute = 0, second = 0).time.getFixedLengthTimestamp(10),
                            startOfDayInMillis = kData[i].startOfDayInMillis)

                    // save object to db immediately
                    conditions.save()

                    // Every entry is saved even when it doesn't match; if several match today, the
                    // last one wins.
                    if(kData[i].startOfDayInMillis == startOfDay.time.getFixedLengthTimestamp(10)){
                        returnVal = conditions
                    }
                }
            }

            return returnVal
        }

        /**
         * Returns the first saved record whose startOfDayInMillis equals the date's start of day
         * in fixed-length form, or null when none exists.
         */
        fun getSavedLocationsDataByDate(date: Date): Conditions? {
            return Conditions().query {
                equalTo("startOfDayInMillis", date.startOfDay.time.getFixedLengthTimestamp(10)).findFirst()
            }.getOrNull(0)
        }
    }




}
