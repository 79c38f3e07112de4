/*
 * Gathers weather, pollutant and pollen data for one location from three services, filling one
 * shared LocationData. Each service callback stores its result, sets its flag and calls saveData.
 * The call that finds all three flags set finishes the work: it persists the record off the UI
 * thread, triggers the new-location-data notification and clears Perspective caches. It then
 * schedules sunrise and sunset alarms if none are scheduled, broadcasts API_DATA_RECEIVED locally
 * and hands the data to the caller.
 */
package us.ixdelin.uvsense.apis

import android.content.Intent
import android.location.Location
import android.support.v4.content.LocalBroadcastManager
import com.vicpin.krealmextensions.save
import org.jetbrains.anko.doAsync
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.apis.breezometerApi.BreezoMeterApiService
import us.ixdelin.uvsense.apis.darkSkyApi.DarkSkyApiService
import us.ixdelin.uvsense.apis.pollenApi.PollenApi2Service
import us.ixdelin.uvsense.extensions.startOfDay
import us.ixdelin.uvsense.extensions.startOfNextDay
import us.ixdelin.uvsense.models.Conditions
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.NotificationTrigger
import us.ixdelin.uvsense.models.Perspective
import us.ixdelin.uvsense.receivers.SunriseAlarmReceiver
import us.ixdelin.uvsense.receivers.SunsetAlarmReceiver
import us.ixdelin.uvsense.utils.DEFAULT_SUNRISE_TIME
import us.ixdelin.uvsense.utils.DEFAULT_SUNSET_TIME
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.checkAndTriggerNotification
import us.ixdelin.uvsense.utils.isSunsetSunriseReminderScheduled
import us.ixdelin.uvsense.utils.saveSunsetSunriseReminderScheduled
import us.ixdelin.uvsense.utils.setAlarm
import us.ixdelin.uvsense.worker.scheduleNextSunriseSunsetReminder
import java.util.Date

// Wrapper class to wrap individual api calls and fire notification when all data is fetched
class NetworkDataWrapper {

    /**
     * One flag per service, set before saveData runs, so the last callback to arrive sees all
     * three true.
     */
    private var weatherDataFetched = false
    private var pollutantDataFetched = false
    private var pollenDataFetched = false

    fun getData(locationInfo: Pair<Location, String?>, onReceiveData: (LocationData) -> Unit) {
        val data = LocationData()
        data._ID = System.currentTimeMillis().toString()
        data.lat = locationInfo.first.latitude
        data.lng = locationInfo.first.longitude
        data.address = locationInfo.second ?: "N/A"
        data.lastLocationTime = System.currentTimeMillis()
        val location = locationInfo.first

        // A null result is replaced by LocationData's cached value, so the flag is set whether or
        // not the request succeeded.
        DarkSkyApiService.getConditions(location) { conditions ->
            if (conditions != null) data.conditions = conditions else data.conditions = LocationData.cachedCondtions
            weatherDataFetched = true
            saveData(data, onReceiveData)
        }

        BreezoMeterApiService.getConditions(location) { pollutants ->
            if (pollutants != null) data.pollutants = pollutants else data.pollutants = LocationData.cachedPollutants
            pollutantDataFetched = true
            saveData(data, onReceiveData)
        }

        // Pollen goes through getPollenData, which sets its own flag before calling back here.
        getPollenData(location, data) {
            saveData(data, onReceiveData)
        }
    }

    private fun getPollenData(location: Location, data: LocationData, onReceivePollen: () -> Unit) {
        PollenApi2Service.getPollen(location) { pollen ->
            if (pollen != null) data.pollen = pollen else data.pollen = LocationData.cachedPollen
            pollenDataFetched = true
            onReceivePollen()
        }
    }

    /**
     * Locks on this wrapper, so callbacks arriving on different threads run the completion check
     * and its work one at a time.
     */
    @Synchronized
    private fun saveData(data: LocationData, onReceiveData: (LocationData) -> Unit) {
        if (weatherDataFetched && pollutantDataFetched && pollenDataFetched) {
            // Saving runs in the background while the notification, broadcast and callback below
            // go ahead without waiting for it.
            doAsync { // Don't save on UI thread
                data.save() //Saving to users' locations database
            }
            checkAndTriggerNotification(UVPApp.appContext, NotificationTrigger.NEW_LOCATION_DATA)
            Perspective.clearAllCachedData()
            if (!isSunsetSunriseReminderScheduled()) {
                //Schedule sunset/sunrise alarms if they are not already set
                scheduleSunsetSunriseReminder(data)
            }
            sendDataReceivedBroadcast()
            onReceiveData(data)
        }
    }

    private fun scheduleSunsetSunriseReminder(data: LocationData) {
        val currentServerTime = Date().time
        // Sunset times from API are returned in seconds instead of milliseconds
        val sunriseTime = (data.conditions?.sunriseTime?.times(1000)) ?: Date().startOfDay.time + DEFAULT_SUNRISE_TIME * 3600000L
        val sunsetTime = (data.conditions?.sunsetTime?.times(1000)) ?: Date().startOfDay.time + DEFAULT_SUNSET_TIME * 3600000L
        val nextDaySunriseTime = (data.conditions?.nextDaySunriseTime?.times(1000)) ?: Date().startOfNextDay.time + DEFAULT_SUNRISE_TIME * 3600000L
        val nextDaySunsetTime = (data.conditions?.nextDaySunsetTime?.times(1000)) ?: Date().startOfNextDay.time + DEFAULT_SUNSET_TIME * 3600000L

        val timeToSunriseInMillis = sunriseTime - currentServerTime
        val timeToSunsetInMillis = sunsetTime - currentServerTime
        Log.e("sunsetSunrise", "currentTime: $currentServerTime")
        Log.e("sunsetSunrise", "sunrise: $sunriseTime, sunset: $sunsetTime, nextDaySunrise: $nextDaySunriseTime, nextSunsetTime: $nextDaySunsetTime")
        // While now is before sunrise plus the offset, today's sunrise alarm is set. With a
        // 30-minute offset and sunrise at 06:00, a fetch at 06:20 gives -20 minutes, which is
        // above -30, so the alarm fires at 06:30.
        if (timeToSunriseInMillis > -Conditions.sunriseAlarmOffsetInMillis) {
            setAlarm(sunriseTime + Conditions.sunriseAlarmOffsetInMillis, SunriseAlarmReceiver::class.java)
            setAlarm(sunsetTime, SunsetAlarmReceiver::class.java)
            // true goes with a delay counted to sunrise and false with a delay counted to sunset;
            // delays are in seconds.
            scheduleNextSunriseSunsetReminder(true, timeToSunriseInMillis / 1000)
        } else if (timeToSunsetInMillis > 0) {
            // Past the sunrise window but before sunset, the sunrise alarm fires two seconds from
            // now and the reminder is counted to sunset.
            setAlarm(Date().time + (2 * 1000), SunriseAlarmReceiver::class.java)
            setAlarm(sunsetTime, SunsetAlarmReceiver::class.java)
            scheduleNextSunriseSunsetReminder(false, timeToSunsetInMillis / 1000)
        } else {
            // After today's sunset, both alarms move to tomorrow's times and the reminder is
            // counted to tomorrow's sunrise.
            setAlarm(nextDaySunriseTime + Conditions.sunriseAlarmOffsetInMillis, SunriseAlarmReceiver::class.java)
            setAlarm(nextDaySunsetTime, SunsetAlarmReceiver::class.java)
            scheduleNextSunriseSunsetReminder(true, (nextDaySunriseTime - currentServerTime) / 1000)
        }
        saveSunsetSunriseReminderScheduled()
    }

    private fun sendDataReceivedBroadcast() {
        val localIntent = Intent("API_DATA_RECEIVED")
        LocalBroadcastManager.getInstance(UVPApp.appContext).sendBroadcast(localIntent)
    }
}
