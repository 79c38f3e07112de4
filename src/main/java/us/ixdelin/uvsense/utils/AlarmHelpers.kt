/*
 * Schedules and cancels one exact wake-up broadcast to a given receiver class through
 * AlarmManager, and turns that receiver's component on or off to match. setAlarm calls
 * switchOffAlarm first, so any earlier alarm for the receiver is dropped before the new time is
 * set. Both functions build the same Intent with request code 0, and extras are not part of
 * PendingIntent matching, so the cancel also finds an alarm that was set with an interval extra.
 */
package us.ixdelin.uvsense.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import us.ixdelin.uvsense.UVPApp

/**
 * Extra key for the interval. setAlarm adds it only when the interval is above zero.
 */
const val BC_INTERVAL = "repeat_alarm_interval"
fun setAlarm(timeInMillis: Long, receiverClass: Class<*>, intervalInMinutes: Long = 0) {
    val context = UVPApp.appContext
    switchOffAlarm(receiverClass)

    //Enable the receiver
    val receiver = ComponentName(context, receiverClass)
    context.packageManager.setComponentEnabledSetting(receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)

    //Initialize the alarm
    val alarmIntent = Intent(context, receiverClass)
    if(intervalInMinutes > 0) {
        alarmIntent.putExtra(BC_INTERVAL, intervalInMinutes)
    }
    val pendingAlarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)

    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // RTC_WAKEUP reads timeInMillis as wall-clock epoch milliseconds and wakes the device. The
    // alarm fires once; the interval only travels as an extra.
    alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingAlarmIntent)
}

fun switchOffAlarm(receiverClass: Class<*>) {
    val context = UVPApp.appContext

    //Disable the receiver
    val receiver = ComponentName(context, receiverClass)
    context.packageManager.setComponentEnabledSetting(receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)

    //Disable the alarm
    val alarmIntent = Intent(context, receiverClass)
    val pendingAlarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    alarmManager.cancel(pendingAlarmIntent)
    // Cancelling the PendingIntent itself makes the next getBroadcast call in setAlarm create a
    // fresh one instead of reusing this one.
    pendingAlarmIntent.cancel()
}
