/*
 * Re-arms the alarm for a saved countdown reminder and skips count-up reminders. It walks forward
 * from the last notification, or from the start, in interval steps until it reaches now.
 */
@file:JvmName("SunscreenReminderKt")

package us.ixdelin.uvsense.models

import java.util.Date
import us.ixdelin.uvsense.extensions.addMinutes
import us.ixdelin.uvsense.receivers.ApplySunscreenAlarmReceiver
import us.ixdelin.uvsense.utils.getSunscreenReminder
import us.ixdelin.uvsense.utils.setAlarm

fun resetSunscreenReminderAlarm() {
    getSunscreenReminder()?.takeIf { !it.isUpCounter }?.let {
        var lastNotifiedTime = it.lastNotificationTriggeredTime ?: it.startTimeStamp
        var nextAlarmDate = Date(lastNotifiedTime)
        // Example: last notified 10:00, interval 30, now 10:50 steps to 10:30 and then to 11:00,
        // so the alarm is set for 11:00.
        while (Date().after(nextAlarmDate)) {
            nextAlarmDate = nextAlarmDate.addMinutes(it.reminderInterval)
        }
        setAlarm(nextAlarmDate.time, ApplySunscreenAlarmReceiver::class.java, it.reminderInterval.toLong())
    }
}
