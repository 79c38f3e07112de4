/*
 * Shows the sensor-scan reminder notification when its WorkManager request fires and records that
 * it was shown; it does not schedule the next reminder.
 */
package us.ixdelin.uvsense.worker

import android.content.Context
import android.os.Bundle
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.vicpin.krealmextensions.save
import java.util.Date
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.models.Notification
import us.ixdelin.uvsense.models.NotificationType
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.showNotification

class SensorScanRemindingWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {

        val type = NotificationType.SENSOR_SCAN_REMINDER
        val args = Bundle()
        // Index 2 picks the scan message; the sunrise and sunset worker uses 0 and 1 with the same
        // notification type.
        args.putInt("msg_index", 2)
        Log.e("scanReminder", "in DoWork")
        val msgIndex = type.msgToTrigger(args)

        // A result of -1 means no message is due, so nothing is shown or saved.
        if (msgIndex != -1) {
            showNotification(UVPApp.appContext, type, msgIndex)
            Notification(type.id, Date()).save()
        }

        return Result.success()
    }
}
