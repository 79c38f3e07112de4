package us.ixdelin.uvsense.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.vicpin.krealmextensions.save
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.startOfNextDay
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.Notification
import us.ixdelin.uvsense.models.NotificationType
import us.ixdelin.uvsense.utils.DEFAULT_SUNSET_TIME
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.isUserLoggedIn
import us.ixdelin.uvsense.utils.setAlarm
import us.ixdelin.uvsense.utils.showNotification
import java.util.Date

/**
 * A BroadcastReceiver class that should be registered in AndroidManifest with require permission in order to receive
 * the system broadcast when sunset of a day occurs. This receiver will then notification to prompt a user to scan
 * their sensor during sunset sun and setting next day sunset alarm corresponding to next day extracted LocationData.
 */

class SunsetAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {

        if (!isUserLoggedIn()) {
            return
        }

        val type = NotificationType.SENSOR_SCAN_REMINDER
        val bundle = Bundle()
        // Index 1 selects the sunset message, while the sunrise receiver passes 0.
        bundle.putInt("msg_index", 1)
        val msgIndex = type.msgToTrigger(bundle)
        // -1 means no message should be shown
        if (msgIndex != -1) {
            showNotification(UVPApp.appContext, type, msgIndex)
            // A notification record is saved only when a message was actually shown.
            Notification(type.id, Date()).save()
        }

        // setting next day sunset alarm
        val locationData = LocationData.cache()
        // set based on available data
        val sunsetDelay: Long = if (locationData.conditions != null) {
            // startOfDayInMillis is scaled by 1000 like the second-based times. Adding 86,400,000
            // ms gives the following midnight.
            val nextDayStartTimeInMillis = locationData.conditions!!.startOfDayInMillis * 1000 + (24 * 60 * 60 * 1000) //this indicates midnight time of next day in millis
            val nextDaySunsetTimeInSec = locationData.conditions!!.nextDaySunsetTime
            val nextDaySunsetTimeInMillis = nextDaySunsetTimeInSec * 1000
            // This gives the offset from that midnight. For example, a sunset at 20:45 gives
            // 74,700,000 ms.
            nextDaySunsetTimeInMillis - nextDayStartTimeInMillis // relative to start of next day
        } else DEFAULT_SUNSET_TIME * 60 * 60 * 1000L // 08 pm :  Default sunset time in milliseconds from start of day

        Log.e("Alarm", "Sunset time in millis: ${sunsetDelay / (3600 * 1000)}")

        // Unlike the sunrise alarm, no offset is added, so this fires at sunset itself on the
        // device's next day.
        setAlarm(Date().startOfNextDay.time + sunsetDelay, SunsetAlarmReceiver::class.java)
    }
}
