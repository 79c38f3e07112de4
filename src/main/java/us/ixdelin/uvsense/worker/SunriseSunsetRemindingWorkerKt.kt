/*
 * Enqueues one delayed SunriseSunsetRemindingWorker run and passes the flag under the key that the
 * worker reads. Requests are neither unique nor cancelled here, so each call adds another run.
 */
package us.ixdelin.uvsense.worker

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

fun scheduleNextSunriseSunsetReminder(isForSunrise: Boolean, intervalInSeconds: Long) {

    val inputData = Data.Builder()
    inputData.putBoolean("IS_FOR_SUNRISE", isForSunrise)

    val request = OneTimeWorkRequest.Builder(SunriseSunsetRemindingWorker::class.java)
            .setInputData(inputData.build())
            .setInitialDelay(intervalInSeconds, TimeUnit.SECONDS)
            .build()
    WorkManager.getInstance().enqueue(request)

}
