/*
 * Fires a sunrise or sunset reminder and then enqueues the opposite one, so after one starting
 * request the two keep alternating. The cached sun times decide each delay, and fixed clock times
 * are used when no conditions are cached.
 */
package us.ixdelin.uvsense.worker

import android.content.Context
import android.os.Bundle
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.vicpin.krealmextensions.save
import java.util.Date
import khronos.endOfDay
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.startOfNextDay
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.Notification
import us.ixdelin.uvsense.models.NotificationType
import us.ixdelin.uvsense.utils.showNotification

class SunriseSunsetRemindingWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {

        // When the flag is missing, this defaults to the sunset message.
        val isForSunrise = inputData.getBoolean("IS_FOR_SUNRISE", false)


        val type = NotificationType.SENSOR_SCAN_REMINDER
        val args = Bundle()
        // Sunrise maps to message 0 and sunset to 1 of the scan-reminder type; a result of -1
        // means nothing is shown or saved.
        val value = if (isForSunrise) 0 else 1
        args.putInt("msg_index", value)

        val msgIndex = type.msgToTrigger(args)

        if (msgIndex != -1) {
            showNotification(UVPApp.appContext, type, msgIndex)
            Notification(type.id, Date()).save()
        }

        // Sun times are epoch seconds, which is why the current time is divided by 1000 below.
        val conditions = LocationData.cache().conditions

        val fromNow: Long = if (isForSunrise) {
            // Seconds from now to sunset (fallback: end of today minus 14400, 20:00). At 08:00 this
            // is about 43,200 s.
            (conditions?.sunsetTime ?: (Date().endOfDay.time / 1000) - 14400) - (Date().time / 1000)
        } else {
            // Seconds from now to tomorrow's sunrise (fallback: start of tomorrow plus 36000 s, 10:00).
            (conditions?.nextDaySunriseTime ?: (Date().startOfNextDay.time / 1000) + 36000) - (Date().time / 1000)
        }
        // This runs whether or not a notification was shown, so the chain goes on. After a sunrise
        // reminder the next one is for sunset, delayed until sunset, and the other way round.
        scheduleNextSunriseSunsetReminder(!isForSunrise, fromNow)

        return Result.success()
    }
}
