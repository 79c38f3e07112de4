/*
 * Runs at midnight for a logged-in user. It checks whether a new-sensor-reading notification
 * should fire, then schedules itself for the start of the next day, forming a daily chain.
 */
package us.ixdelin.uvsense.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import us.ixdelin.uvsense.extensions.startOfNextDay
import us.ixdelin.uvsense.models.NotificationTrigger
import us.ixdelin.uvsense.utils.checkAndTriggerNotification
import us.ixdelin.uvsense.utils.isUserLoggedIn
import us.ixdelin.uvsense.utils.setAlarm
import java.util.Date

class MidnightAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (!isUserLoggedIn()) {
            return
        }

        // With a null context nothing runs, including the re-arm, so the daily chain ends here.
        context?.let {
            checkAndTriggerNotification(it, NotificationTrigger.NEW_SENSOR_READING)
            setAlarm(Date().startOfNextDay.time, MidnightAlarmReceiver::class.java)
        }
    }
}
