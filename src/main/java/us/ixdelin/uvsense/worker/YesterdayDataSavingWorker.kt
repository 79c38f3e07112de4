/*
 * Once a day, builds and stores yesterday's AggregateDayData from that day's location records and
 * sensor readings, then re-enqueues itself to run at the start of the next day. It skips the build
 * when yesterday already has a record or the day is not after the user's creation date, so
 * repeated runs add no duplicates.
 */
package us.ixdelin.uvsense.worker

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.save
import java.util.Date
import java.util.concurrent.TimeUnit
import khronos.days
import khronos.endOfDay
import khronos.minus
import us.ixdelin.uvsense.extensions.startOfDay
import us.ixdelin.uvsense.extensions.startOfNextDay
import us.ixdelin.uvsense.models.AggregateDayData
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.Perspective
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.models.getAggregateDayData
import us.ixdelin.uvsense.utils.Log

class YesterdayDataSavingWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        Log.e("YesterdayDataWorker", "Invoked at ${Date()}")
        // Yesterday is one day before now, and its start and end of day bound every query below.
        val yesterday = Date() - 1.days
        val yesterdayAgData: AggregateDayData? = AggregateDayData().queryFirst {
            between("date", yesterday.startOfDay, yesterday.endOfDay)
        }

        if (yesterdayAgData == null && yesterday.after(User.getDefault().createdAt)) {

            // lastLocationTime is compared as epoch milliseconds, hence .time here, while the
            // other queries compare Date values.
            val locationDatasOfDay: List<LocationData> = LocationData().query {
                between("lastLocationTime", yesterday.startOfDay.time, yesterday.endOfDay.time)
            }

            val readingsOfDay: List<ReadingPair> = ReadingPair().query {
                between("date", yesterday.startOfDay, yesterday.endOfDay)
            }

            val aggregateDayData = getAggregateDayData(yesterday, locationDatasOfDay, readingsOfDay)

            aggregateDayData.save()
            // Cached Perspective data is dropped once the new day record exists.
            Perspective.clearAllCachedData()
        }
        val request = OneTimeWorkRequest.Builder(YesterdayDataSavingWorker::class.java).apply {
            // The delay runs to the start of the next day. At 23:00 it is 3,600,000 ms, so a run
            // at any hour moves the chain to the next start of day.
            setInitialDelay(Date().startOfNextDay.time - Date().time, TimeUnit.MILLISECONDS)
        }.build()
        WorkManager.getInstance().enqueue(request)
        // Success is returned whether or not a record was built.
        return Result.success()
    }
}
