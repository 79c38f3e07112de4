/*
 * Schedules the sensor-scan reminder. It cancels the request whose id was saved last, then works
 * out how long is left until sunset. It enqueues a new SensorScanRemindingWorker only when more
 * than the reminder interval is left, and saves the new id so the next call can cancel it.
 */
package us.ixdelin.uvsense.worker

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.Date
import java.util.concurrent.TimeUnit
import us.ixdelin.uvsense.extensions.startOfDay
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.utils.DEFAULT_INTERVAL_FOR_SCAN_REMINDER
import us.ixdelin.uvsense.utils.DEFAULT_SUNSET_TIME
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.saveSensorScanReminderWorkerUUID
import us.ixdelin.uvsense.utils.getSensorScanReminderWorkerUUID

// default delay: 4 hours, in seconds
fun resetSensorScanRemindingWorker(intervalInSeconds: Long = 4 * 3600L) {

    getSensorScanReminderWorkerUUID()?.let {
        WorkManager.getInstance().cancelWorkById(it)
    }

    val conditions = LocationData.cache().conditions
    val timeToSunset: Long
    val rightNow =  Date().time
    val startOFDay = Date().startOfDay.time
    val difInMillis = rightNow - startOFDay
    if (conditions != null) {
       timeToSunset = (conditions.sunsetTime * 1000) - (conditions.startOfDayInMillis * 1000)
    } else {
       // Without cached conditions, DEFAULT_SUNSET_TIME is taken as hours after midnight.
       timeToSunset = DEFAULT_SUNSET_TIME * 3600000L //dirty assumptions
    }
    // Milliseconds left until sunset. For example, with sunset 18 h after the start of the day and
    // the time 10:00 (36,000,000 ms elapsed), this is 64,800,000 − 36,000,000 = 28,800,000 ms, or
    // 8 h.
    val timeToNotify = timeToSunset - difInMillis
    val defaultIntervalForScanReminder = 3600000L * DEFAULT_INTERVAL_FOR_SCAN_REMINDER
    Log.e("scanReminder", "timeTOSunSet: $timeToNotify, defaultIntervalForScanReminder: $defaultIntervalForScanReminder")
    if(timeToNotify > defaultIntervalForScanReminder) {
    Log.e("scanReminder", "scheduling the worker")

    // The delay is intervalInSeconds, not the time to sunset; that gap only decides whether
    // anything is scheduled.
    val request = OneTimeWorkRequest.Builder(SensorScanRemindingWorker::class.java)
            .setInitialDelay(intervalInSeconds, TimeUnit.SECONDS)
            .build()
    WorkManager.getInstance().enqueue(request)
    saveSensorScanReminderWorkerUUID(request.id)
        }
}
