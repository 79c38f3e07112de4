/*
 * Saves a scanned reading pair after choosing which day its accumulated UV belongs to, based on
 * when the sensor was last scanned relative to that scan's sunrise and sunset. saveReadingPair
 * either saves the pair as it is, moves it to the previous day, asks the user through dialogs, or
 * skips the save. save persists the pair, rebuilds the stored aggregate for its day and calls
 * onSavingComplete. Every decision path ends in onSavingComplete. The readingPair must be non-null
 * and have its initial reading set.
 */
package us.ixdelin.uvsense.utils

import android.app.Activity
import android.app.AlertDialog
import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save
import khronos.endOfDay
import java.util.Calendar
import java.util.Date
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.extensions.startOfDay
import us.ixdelin.uvsense.extensions.isAfterSunset
import us.ixdelin.uvsense.extensions.isBeforeSunrise
import us.ixdelin.uvsense.extensions.isEpoch
import us.ixdelin.uvsense.extensions.isSame
import us.ixdelin.uvsense.models.AggregateDayData
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.Perspective
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.models.getAggregateDayData

/**
 * Dialogs are hosted on activity. When a dialog is shown, onSavingComplete runs later, after the
 * user answers.
 */
class ReadingPairHelper(val activity: Activity, val readingPair : ReadingPair?, val onSavingComplete : () -> Unit) {
    fun saveReadingPair() {
        val readingPair = readingPair!!
        val tagId = readingPair.initialReading!!.tagId
        // If this is null or its last scan date is epoch, the sensor has no usable history and the
        // pair is saved under its own date.
        val sensorLastReading = User.getSensorLastReadingInformation(tagId)

        val calendar = Calendar.getInstance()
        calendar.time = readingPair.date.startOfDay
        // These give midnight of the previous day and of two days before. For example, a pair
        // dated the 10th at 08:00 gives lastDate as the 9th 00:00 and lastSecondDate as the 8th
        // 00:00.
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        val lastDate = calendar.time
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        val lastSecondDate = calendar.time

        // Decide which day the accumulated UV belongs to, based on when the sensor was last scanned
        if (sensorLastReading != null && !sensorLastReading.lastScanDate.isEpoch()) {
            val lastScanDate = sensorLastReading.lastScanDate
            val lastSunriseTime = sensorLastReading.lastScanSunriseTime
            val lastSunsetTime = sensorLastReading.lastScanSunsetTime
            // This comes from the current reading's own location conditions and may be null.
            val sunriseTime = readingPair.locationData?.conditions?.sunriseTime

            // Last scan was before its sunrise. A same-day scan keeps the date. A scan the day
            // before moves the pair to yesterday only if this reading is also before sunrise;
            // otherwise the user is asked. Older scans skip saving.
            if (lastScanDate.isBeforeSunrise(lastSunriseTime)) {
                if (lastScanDate.isSame(readingPair.date)) {
                    // Passing null keeps the pair's own date.
                    save(null)
                } else if (lastScanDate.isSame(lastDate)) {
                    if (readingPair.date.isBeforeSunrise(sunriseTime)) {
                        // Moves the pair to midnight of the previous day so its UV counts toward
                        // that day.
                        save(lastDate)
                    } else {
                        showAccumulationErrorDialog(lastDate)
                    }
                } else {
                    // The gap is too large to attribute, so nothing is saved and only completion
                    // is signalled.
                    onSavingComplete()
                }
            } else if (lastScanDate.isAfterSunset(lastSunsetTime)) {
                if (lastScanDate.isSame(readingPair.date)) {
                    save(null)
                } else if (lastScanDate.isSame(lastDate)) {
                    if (readingPair.date.isBeforeSunrise(sunriseTime)) {
                        save(lastDate)
                    } else {
                        save(null)
                    }
                } else if (lastScanDate.isSame(lastSecondDate)) {
                    if (readingPair.date.isBeforeSunrise(sunriseTime)) {
                        save(lastDate)
                    } else {
                        showAccumulationErrorDialog(lastDate)
                    }
                } else {
                    onSavingComplete()
                }
            } else {
                if (lastScanDate.isSame(readingPair.date)) {
                    save(null)
                } else if (lastScanDate.isSame(lastDate)) {
                    if (readingPair.date.isBeforeSunrise(sunriseTime)) {
                        save(lastDate)
                    } else {
                        showAccumulationErrorDialog(lastDate)
                    }
                } else {
                    onSavingComplete()
                }
            }
            // This runs right after the branch. When a dialog was shown, the sensor record is
            // updated before the user answers.
            updateSensorInformation()
        } else {
            save(null)
            updateSensorInformation()
        }
    }

    /**
     * A non-null date replaces the pair's date before it is saved.
     */
    fun save(date: Date?) {
        if (date != null)
            readingPair!!.date = date
        readingPair!!.saveReadingPair()
        checkAndAdjustAggregatedData(readingPair)
        onSavingComplete()
    }

    private fun checkAndAdjustAggregatedData(readingPair: ReadingPair?) {
        // Pairs dated today leave aggregates untouched. Only earlier days are rebuilt, for example
        // after save moved a pair to yesterday.
        if (readingPair == null || readingPair.date.startOfDay == Date().startOfDay)
            return
        val date = readingPair.date
        var aggregatedData = AggregateDayData().queryFirst {
            between("date", date.startOfDay, date.endOfDay)
        }

        // Rebuilds the day from all of that day's location records and reading pairs, so the pair
        // just saved is included. Location times are compared as epoch milliseconds.
        val newAggregateDayData = getAggregateDayData(date,
                LocationData().query {
                    between("lastLocationTime", date.startOfDay.time, date.endOfDay.time)
                },
                ReadingPair().query {
                    between("date", date.startOfDay, date.endOfDay)
                })

        if (aggregatedData == null) {
            newAggregateDayData.save()
        } else {
            // Every computed field is copied onto the stored record, so that record stays the one
            // that is saved.
            with (aggregatedData) {
                address = newAggregateDayData.address
                totalUV = newAggregateDayData.totalUV
                totalUVA = newAggregateDayData.totalUVA
                totalUVB = newAggregateDayData.totalUVB
                avgConditions = newAggregateDayData.avgConditions
                avgPollutants = newAggregateDayData.avgPollutants
                avgPollen = newAggregateDayData.avgPollen
                uvIndexMin = newAggregateDayData.uvIndexMin
                uvIndexMax = newAggregateDayData.uvIndexMax
                pollenMin = newAggregateDayData.pollenMin
                pollenMax = newAggregateDayData.pollenMax
                aqiMin = newAggregateDayData.aqiMin
                aqiMax = newAggregateDayData.aqiMax
                tempMin = newAggregateDayData.tempMin
                tempMax = newAggregateDayData.tempMax
                humidityMin = newAggregateDayData.humidityMin
                humidityMax = newAggregateDayData.humidityMax
                uvEntries = newAggregateDayData.uvEntries
                activities = newAggregateDayData.activities
                numOfReadingPairs = newAggregateDayData.numOfReadingPairs

                save()
            }
        }
        // Cached data is dropped once an aggregate has changed.
        Perspective.clearAllCachedData()
    }

    /**
     * Records the current time, the final reading's adc0 and the conditions for this sensor.
     * finalReading must be non-null.
     */
    private fun updateSensorInformation() {
        val readingPair = readingPair!!
        val tagId = readingPair.initialReading!!.tagId
        User.updateSensorLastReadingInformation(tagId, Date(),
                readingPair.finalReading!!.adc0, readingPair.locationData?.conditions)
    }


    /**
     * Shown after the user answers yes. Completion is signalled without saving the pair.
     */
    private fun uvCalculationErrorAlert() {
        val appName = activity.applicationInfo.loadLabel(activity.packageManager)
        AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage(activity.getString(R.string.uv_cannot_be_calculated))
                .setPositiveButton(activity.getString(R.string.ok))
                { dialog, _ ->
                    onSavingComplete()
                }
                .setCancelable(false)
                .show()
    }

    /**
     * Yes leads to the second alert with no save, and No saves the pair under date. The dialog
     * can't be cancelled, so one button must be pressed.
     */
    private fun showAccumulationErrorDialog(date: Date) {
        val appName = activity.applicationInfo.loadLabel(activity.packageManager)
        AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage(activity.getString(R.string.did_you_go_out_today))
                .setPositiveButton(activity.getString(R.string.yes))
                { dialog, _ ->
                    uvCalculationErrorAlert()
                }
                .setNegativeButton(activity.getString(R.string.no))
                { dialog, which ->
                    save(date)
                }
                .setCancelable(false)
                .show()
    }
}
