/*
 * Handles the sunscreen reminder alarm. Each firing reads the stored reminder, shows a reapply
 * notification, records the firing time on the reminder and saves it. It then re-arms itself using
 * the interval carried in the intent extra. The chain stops once no reminder is stored or the
 * reminder's sunset timestamp is earlier than now.
 */
package us.ixdelin.uvsense.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.addMinutes
import us.ixdelin.uvsense.models.NotificationType
import us.ixdelin.uvsense.utils.setAlarm
import us.ixdelin.uvsense.utils.showNotification
import us.ixdelin.uvsense.utils.switchOffAlarm
import us.ixdelin.uvsense.utils.saveSunscreenReminder
import us.ixdelin.uvsense.utils.getSunscreenReminder
import java.util.Date

class ApplySunscreenAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val sunscreenReminder = getSunscreenReminder()
        val currentTimeInMillis = System.currentTimeMillis()
        // A missing intent or extra yields 0, so the notification shows once and no further alarm
        // is set.
        val repeatInterval = intent?.getLongExtra("repeat_alarm_interval", 0L) ?: 0L

        // stop reminding once there is no reminder or sunset has passed
        if (sunscreenReminder == null || sunscreenReminder.sunsetTimeStamp < currentTimeInMillis) {
            switchOffAlarm(ApplySunscreenAlarmReceiver::class.java)
            return
        }

        showNotification(UVPApp.appContext, NotificationType.REAPPLY_SUNSCREEN_REMINDER, 0)
        sunscreenReminder.lastNotificationTriggeredTime = Date().time
        saveSunscreenReminder(sunscreenReminder)

        if(repeatInterval > 0) {
            // The interval is used as minutes and is passed along again, so each firing repeats
            // it; for example, 30 schedules the next alarm 30 minutes from now.
            setAlarm(Date().addMinutes(repeatInterval.toInt()).time, ApplySunscreenAlarmReceiver::class.java, repeatInterval)
        }
    }
}
