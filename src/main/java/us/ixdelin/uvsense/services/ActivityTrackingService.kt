/*
 * Keeps a foreground service alive while a PerformedActivity is recorded. onCreate subscribes the
 * two shared companion listeners to network and GPS updates, registers receivers for the stop
 * action and notification user actions, goes foreground with the notification, then starts a
 * background loop. Location fixes flow from the listeners into the current activity's path unless
 * it is paused. While the activity runs, the loop refreshes the notification and broadcasts the
 * timer text locally; onDestroy reverses every registration made in onCreate.
 */
package us.ixdelin.uvsense.services

import android.annotation.SuppressLint
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import com.vicpin.krealmextensions.save
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import us.ixdelin.uvsense.controllers.main.HomeActivity
import us.ixdelin.uvsense.models.PerformedActivity
import us.ixdelin.uvsense.utils.Log

/**
 * A Service that handles the tracking for user activities
 *
 * Two private BroadcastReceivers are attached to it, for handling to stop and the user actions from the
 * notification
 *
 */
class ActivityTrackingService : Service() {
    /**
     * The listeners live in the companion, so onDestroy removes the same objects that onCreate
     * registered.
     */
    companion object {
        const val TAG = "ActivityTrackingService"

        const val INTERVAL = 1000L // 1 second

        /**
         * Minimum distance between fixes in metres; closer fixes are not delivered to the
         * listener.
         */
        const val DISTANCE = 10F // 10 metres

        /**
         * Index 0 is the GPS listener and index 1 the network listener, and onCreate picks them by
         * index, so this order must stay in step.
         */
        val locationListeners = arrayOf(
            LTRLocationListener(LocationManager.GPS_PROVIDER),
            LTRLocationListener(LocationManager.NETWORK_PROVIDER))

        /**
         * The first start runs onCreate, which does all the setup; later calls only reach
         * onStartCommand.
         */
        fun startFrom(context: Context) {
            context.apply {
                startService(Intent(this, ActivityTrackingService::class.java))
            }
        }

        /**
         * Stops through a broadcast with the STOP action rather than stopService, so it only takes
         * effect while stopServiceReceiver is registered.
         */
        fun stopFrom(context: Context) {
            context.apply {
                sendBroadcast(Intent(ActivityTrackingAction.STOP.value))
            }
        }

        class LTRLocationListener internal constructor(provider: String): LocationListener {

            private val lastLocation = Location(provider)

            /**
             * A fix is passed on only when a current activity exists and is not paused;
             * addToPathIfSignificant then decides whether the point is kept.
             */
            override fun onLocationChanged(location: Location?) {
                lastLocation.set(location)
                if(location != null) {
                    PerformedActivity.current?.let {
                        if(!it.isPaused){
                            it.addToPathIfSignificant(location)
                        }
                    }
                }
            }

            override fun onProviderDisabled(provider: String?) {}
            override fun onProviderEnabled(provider: String?) {}
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        }
    }

    private var locationManager: LocationManager? = null
    /**
     * Handle to the doAsync loop, kept so that startTimer and onDestroy can cancel it.
     */
    private var task: java.util.concurrent.Future<kotlin.Unit>? = null
    private var stopIntentFilter: IntentFilter? = null
    private var userActionIntentFilter: IntentFilter? = null

    override fun onBind(intent: Intent?): Nothing? = null

    /**
     * stopSelf leads to onDestroy, which removes the location listeners, cancels the timer and
     * unregisters both receivers.
     */
    private val stopServiceReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            stopSelf()
        }
    }

    private val userActionReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val performedActivity = PerformedActivity.current

            // The extra carries a UserAction enum as a Serializable, and it is compared against
            // the enum constants below.
            val type = intent.getSerializableExtra(PerformedActivityNotification.USER_ACTION_TYPE_KEY)

            // Stop
            if(type == UserAction.STOP) {
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // service context, outside any task.
                val backHomeIntent = Intent(context,HomeActivity::class.java)
                backHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(backHomeIntent)
            }
            // Pause
            else if (type == UserAction.PAUSE) {
                performedActivity?.isPaused = true
                // The pause start is stored in milliseconds so that PLAY can measure the pause
                // length.
                performedActivity?.pausedAtMS = System.currentTimeMillis().toDouble()
                performedActivity?.save()
                // Rebuilding the notification swaps the pause and stop/play buttons, because get()
                // chooses their visibility from isPaused.
                showOrRefreshNotification()
            }

            // Play
            else if(type == UserAction.PLAY){
                performedActivity?.isPaused = false
                val pauseEnds =  System.currentTimeMillis().toDouble()
                // For example, paused at 10000 ms and resumed at 25000 ms adds 15000 ms to
                // totalPausedMS, and pausedAtMS is reset to 0.
                val pausePeriod = pauseEnds - performedActivity!!.pausedAtMS
                performedActivity.totalPausedMS += pausePeriod
                performedActivity.pausedAtMS = 0.0
                performedActivity.save()
                showOrRefreshNotification()
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again.
        return START_STICKY
    }

    @SuppressLint("MissingPermission")
    override fun onCreate() {
        if(locationManager == null) locationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            // Each provider is requested inside its own try, so a missing or denied provider does
            // not stop the other from registering.
            locationManager?.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                INTERVAL,
                DISTANCE,
                locationListeners[1]
            )
        }
        catch (ex: SecurityException) {
            Log.e(TAG, "Fail to request location update", ex)
        }
        catch (ex: IllegalArgumentException) {
            Log.e(TAG, "Network provider does not exist", ex)
        }
        try {
            locationManager?.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                INTERVAL,
                DISTANCE,
                locationListeners[0]
            )
        }
        catch (ex: SecurityException) {
            Log.e(TAG, "Fail to request location update", ex)
        }
        catch (ex: IllegalArgumentException) {
            Log.e(TAG, "GPS provider does not exist", ex)
        }

        // init intent receivers
        stopIntentFilter = IntentFilter(ActivityTrackingAction.STOP.value)
        userActionIntentFilter = IntentFilter(ActivityTrackingAction.USER_ACTION.value)

        // The receivers are registered before the notification is shown, so its buttons work from
        // the start.
        registerReceiver(stopServiceReceiver, stopIntentFilter)
        registerReceiver(userActionReceiver, userActionIntentFilter)

        // start the service in foreground
        startForeground(PerformedActivityNotification.NOTIFICATION_ID,
            PerformedActivityNotification.get(applicationContext)
        )
        // start the timer
        startTimer()
    }

    @SuppressLint("MissingPermission")
    override fun onDestroy() {
        super.onDestroy()
        // remove all location update
        locationManager?.let {
            // Each listener is removed separately; a failure on one is logged and the others are
            // still removed.
            for(i in locationListeners.indices) {
                try {
                    it.removeUpdates(locationListeners[i])
                }
                catch (ex: Exception) {
                    Log.w(TAG, "Failed to remove location listeners")
                }
            }
        }

        // Stop the timer
        task?.cancel(true)

        // unregister the intent receivers
        unregisterReceiver(stopServiceReceiver)
        unregisterReceiver(userActionReceiver)
    }

    private fun startTimer(){
        // Cancels any earlier loop so that only one runs at a time.
        if (task != null && !task!!.isCancelled) task!!.cancel(true)
        task = doAsync {
            var activity = PerformedActivity.current
            // The loop ends once there is no current activity, it is paused, or isCurrent turns
            // false. activity is read once before the loop, so a later change to
            // PerformedActivity.current does not affect this check.
            while(activity != null && !activity.isPaused && activity.isCurrent) {
                // update the notification texts
                uiThread {
                    showOrRefreshNotification()
                }

                // Receivers registered with LocalBroadcastManager for this action get the current
                // timerStamp under the "timerString" extra.
                val intent = Intent()
                intent.action = "updateTimerBroadcast"
                PerformedActivity.current?.let {
                    intent.putExtra("timerString", it.timerStamp)
                }
                LocalBroadcastManager.getInstance(this@ActivityTrackingService).sendBroadcast(intent)

                // sleep a bit until the next refresh
                Thread.sleep(500L)
            }
        }
    }

    /**
     * Refresh the notification
     */
     internal fun showOrRefreshNotification(){
        // startForeground with the same id replaces the shown notification with a freshly built
        // one, which is how its texts refresh.
        startForeground(PerformedActivityNotification.NOTIFICATION_ID,
            PerformedActivityNotification.get(applicationContext))
    }
}
