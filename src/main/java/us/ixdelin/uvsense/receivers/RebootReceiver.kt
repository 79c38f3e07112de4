package us.ixdelin.uvsense.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import us.ixdelin.uvsense.extensions.startOfDay
import us.ixdelin.uvsense.extensions.startOfNextDay
import us.ixdelin.uvsense.models.Conditions
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.resetSunscreenReminderAlarm
import us.ixdelin.uvsense.utils.DEFAULT_SUNRISE_TIME
import us.ixdelin.uvsense.utils.DEFAULT_SUNSET_TIME
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.isUserLoggedIn
import us.ixdelin.uvsense.utils.setAlarm
import java.util.Date

/**
 * A BroadcastReceiver class that should be registered in AndroidManifest with require permission in order to receive
 * the system broadcast that device is booted. This receiver will then set alarm for discerning the
 * sunrise, sunset and midnight timings corresponding to the extracted LocationData.
 */

class RebootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.e("Reboot", "RebootReceiver Invoked")

        // When logged out, no alarms are rebuilt after boot.
        if (!isUserLoggedIn()) {
            return
        }

        val action = intent?.action
        if (action != null && context != null) {
            // Set next day midnight again after device reboot
            if (action.equals(Intent.ACTION_BOOT_COMPLETED, ignoreCase = true)) {
                val locationData = LocationData.cache()
                val currentTimeInMillis = Date().time
                val startOfTodayInMillis = Date().startOfDay.time
                var sunriseInMillis: Long 
                var sunsetInMillis: Long
                // 86,400,000 ms, used to push an alarm to tomorrow.
                val oneDayInMillis = 24 * 60 * 60 * 1000L
                // set current and next days sunrise and sunset timings based on available data
                if (locationData.conditions != null) {
                    val currentDaySunriseTimeInSec = locationData.conditions!!.sunriseTime
                    val currentDaySunsetTimeInSec = locationData.conditions!!.sunsetTime
                    val startOfConditionsCreationDateInMillis = Date(locationData.lastConditionsTime).startOfDay.time//it will ensure minutes and secs are set to zero means startofday millisecond
                    // Conditions times are epoch seconds. Subtracting the midnight of the day they
                    // were fetched leaves an offset from midnight that is then applied to today.
                    // For example, a sunrise at 06:30 gives 23,400,000 ms.
                    sunriseInMillis = (currentDaySunriseTimeInSec * 1000) - startOfConditionsCreationDateInMillis
                    sunsetInMillis = (currentDaySunsetTimeInSec * 1000) - startOfConditionsCreationDateInMillis
                } else {
                    // set default values
                    sunriseInMillis = DEFAULT_SUNRISE_TIME * 60 * 60 * 1000L // 10 am : Default sunrise time in milliseconds from start of day
                    sunsetInMillis = DEFAULT_SUNSET_TIME * 60 * 60 * 1000L // 8 pm : Default sunset time in milliseconds from start of day
                }
                // set next day midnight alarm
                setAlarm(Date().startOfNextDay.time, MidnightAlarmReceiver::class.java)

                // Set current or next day sunrise and sunset alarm based on current time
                if (currentTimeInMillis < (sunriseInMillis + startOfTodayInMillis + Conditions.sunriseAlarmOffsetInMillis)) {
                    Log.e("Reboot", "sunrise: ${Date(startOfTodayInMillis + sunriseInMillis)}, sunset: ${Date(sunsetInMillis + startOfTodayInMillis)}")
                    setAlarm(sunriseInMillis + startOfTodayInMillis + Conditions.sunriseAlarmOffsetInMillis, SunriseAlarmReceiver::class.java)
                    setAlarm(sunsetInMillis + startOfTodayInMillis, SunsetAlarmReceiver::class.java)
                } else if (currentTimeInMillis < sunsetInMillis + startOfTodayInMillis) {
                    Log.e("Reboot", "sunrise: ${Date(startOfTodayInMillis + sunriseInMillis + oneDayInMillis)}, sunset: ${Date(sunsetInMillis + startOfTodayInMillis)}")
                    setAlarm(sunriseInMillis + startOfTodayInMillis + Conditions.sunriseAlarmOffsetInMillis + oneDayInMillis, SunriseAlarmReceiver::class.java)
                    setAlarm(sunsetInMillis + startOfTodayInMillis, SunsetAlarmReceiver::class.java)
                } else {
                    Log.e("Reboot", "sunrise: ${Date(startOfTodayInMillis + sunriseInMillis + oneDayInMillis)}, sunset: ${Date(sunsetInMillis + startOfTodayInMillis + oneDayInMillis)}")
                    setAlarm(sunriseInMillis + startOfTodayInMillis + Conditions.sunriseAlarmOffsetInMillis + oneDayInMillis, SunriseAlarmReceiver::class.java)
                    setAlarm(sunsetInMillis + startOfTodayInMillis + oneDayInMillis, SunsetAlarmReceiver::class.java)
                }

                // The sunscreen reminder alarm was also cleared by the reboot, so it is reset too.
                resetSunscreenReminderAlarm()
            }
        }
    }

}
