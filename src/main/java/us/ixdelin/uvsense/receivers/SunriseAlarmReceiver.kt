package us.ixdelin.uvsense.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.vicpin.krealmextensions.save
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.startOfNextDay
import us.ixdelin.uvsense.models.Conditions
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.Notification
import us.ixdelin.uvsense.models.NotificationType
import us.ixdelin.uvsense.utils.DEFAULT_SUNRISE_TIME
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.isUserLoggedIn
import us.ixdelin.uvsense.utils.setAlarm
import us.ixdelin.uvsense.utils.showNotification
import java.util.Date

/**
 * A BroadcastReceiver class that should be registered in AndroidManifest with require permission in order to receive
 * the system broadcast when sunrise of a day occurs. This receiver will then notification to prompt a user to scan
 * their sensor during sunrise sun and setting next day sunrise alarm corresponding to next day extracted LocationData.
 */

class SunriseAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {

        if (!isUserLoggedIn()) {
            return
        }

        // prompt user to record sensor reading
        val type = NotificationType.SENSOR_SCAN_REMINDER
        val bundle = Bundle()
        // Index 0 selects the sunrise message, while the sunset receiver passes 1.
        bundle.putInt("msg_index", 0)
        val msgIndex = type.msgToTrigger(bundle)
        // -1 means no message should be shown
        if (msgIndex != -1) {
            showNotification(UVPApp.appContext, type, msgIndex)
            // A notification record is saved only when a message was actually shown.
            Notification(type.id, Date()).save()
        }

        // setting next day sunrise alarm
        val locationData = LocationData.cache()
        // set based on available data
        val sunriseDelay = if (locationData.conditions != null) {
            // startOfDayInMillis is scaled by 1000 like the second-based times, so it is read as
            // seconds. Adding 86,400,000 ms gives the following midnight.
            val nextDayStartTimeInMillis = (locationData.conditions!!.startOfDayInMillis * 1000).plus(24 * 60 * 60 * 1000) //this indicates midnight time of next day in millis
            val nextDaySunriseTimeInSec = locationData.conditions!!.nextDaySunriseTime
            val nextDaySunriseTimeInMillis = nextDaySunriseTimeInSec * 1000
            // This gives the offset from that midnight. For example, a sunrise at 06:15 gives
            // 22,500,000 ms.
            nextDaySunriseTimeInMillis - nextDayStartTimeInMillis // relative to start of next day
        } else DEFAULT_SUNRISE_TIME * 60 * 60 * 1000L // 10 am : Default sunrise time in milliseconds from start of day

        Log.e("Alarm", "Sunrise time in millis: ${sunriseDelay / (3600 * 1000)}")

        // The offset is applied to the device's next midnight, plus the sunrise alarm offset. The
        // sunset alarm adds no such offset.
        setAlarm(Date().startOfNextDay.time + sunriseDelay + Conditions.sunriseAlarmOffsetInMillis, SunriseAlarmReceiver::class.java)
    }
}
