/*
 * Drives one outdoor activity session: the user scans a sensor tag to start it, can pause and
 * resume it, and scans again to stop it. Meanwhile the screen shows the route on a map along with
 * weather, UV, air quality and pollen. onCreate picks between resuming the running
 * PerformedActivity.current and preparing a new one from intent extras. Every start or stop tap
 * leads to tag reading, and the result comes back through onActivityResult to
 * savePerformedActivityAndProceed, which creates a session when none is running and otherwise
 * finishes it. While the screen is in the foreground, a local broadcast receiver takes timer
 * ticks, which redraw the path, and API data notices, which fill the cards. The map, markers and
 * location are state shared by the methods below.
 */
package us.ixdelin.uvsense.controllers.userActivities

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import com.vicpin.krealmextensions.delete
import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save

import java.util.Date

import org.jetbrains.anko.intentFor

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.analytics.Action
import us.ixdelin.uvsense.analytics.Category
import us.ixdelin.uvsense.analytics.tagEvent
import us.ixdelin.uvsense.controllers.main.HomeActivity
import us.ixdelin.uvsense.controllers.tagReader.TagReadingBaseActivity
import us.ixdelin.uvsense.hardware.NdefReader
import us.ixdelin.uvsense.models.Conditions
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.NotificationTrigger
import us.ixdelin.uvsense.models.NotificationType
import us.ixdelin.uvsense.models.PerformedActivity
import us.ixdelin.uvsense.models.Pollen
import us.ixdelin.uvsense.models.Pollutants
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.models.Sensor
import us.ixdelin.uvsense.models.UserActivity
import us.ixdelin.uvsense.receivers.SunscreenDuringActivityAlarmReceiver
import us.ixdelin.uvsense.services.ActivityTrackingService
import us.ixdelin.uvsense.services.UserAction
import us.ixdelin.uvsense.utils.DateTimeUtil
import us.ixdelin.uvsense.utils.Do
import us.ixdelin.uvsense.utils.checkAndTriggerNotification
import us.ixdelin.uvsense.utils.getSunScreenReminderInterval
import us.ixdelin.uvsense.utils.saveSunScreenReminderInterval
import us.ixdelin.uvsense.utils.setAlarm
import us.ixdelin.uvsense.utils.switchOffAlarm
import us.ixdelin.uvsense.views.CustomFontTextView
import us.ixdelin.uvsense.views.ErrorDialog
import us.ixdelin.uvsense.views.PollutionConsolidatedCardView
import us.ixdelin.uvsense.views.StartActivityCardView
import us.ixdelin.uvsense.views.WeatherCardViewForActivity

/**
 * Relies on TagReadingBaseActivity for startTagReading, processReadingResponse, parsedReadingPair,
 * dialog helpers and isInLegalState.
 */
class UserActivityActivity: TagReadingBaseActivity() {

    /**
     * Set in onCreate, either from the running session's activityId or from the intent's activity
     * id.
     */
    private lateinit var userActivity: UserActivity
    /**
     * The point the map centres on and marks. updateMap dereferences it with !!, so every caller
     * assigns it first.
     */
    private var location: Location? = null
    private var googleMap: GoogleMap? = null
    /**
     * updateMap removes and re-creates both markers on each call. updatePolyLine moves this one to
     * the newest path point.
     */
    private var currentLocationMarker: Marker? = null
    private var startMarker: Marker? = null
    /**
     * A value of zero or below means no sunscreen reminder alarm is set when a session starts.
     */
    private var reminderIntervalInMillis = -1L
    /**
     * Double-back flag. It stays true for 3000 ms after the first back press on a running session.
     */
    private var exit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_activity)

        findViewById<PollutionConsolidatedCardView>(R.id.activity_user_activity_pollutant_card_consolidated).hideElipses()

        // A running session takes precedence over intent extras, so reopening the screen always
        // shows the session in progress.
        val performedActivity = PerformedActivity.current
        if( performedActivity != null ){
            userActivity = UserActivity.forId(performedActivity.activityId)
            setupForPerformedActivity()
        }
        else {
            val id = intent.getStringExtra(INTENT_EXTRA_ACTIVITY_ID_TO_OPEN)
            // The extra is in minutes. For example, 30 becomes 30 × 60000 = 1,800,000 ms. A
            // missing extra gives -1 × 60000 = -60000, which disables the reminder.
            reminderIntervalInMillis = intent.getIntExtra(INTENT_EXTRA_REMINDER_INTERVAL,-1) * 60000L
            // With no activity id there is nothing to show, so the screen closes.
            if (id != null) {
                userActivity = UserActivity.forId(id)
                findViewById<CustomFontTextView>(R.id.header_title).text = userActivity.displayName.toUpperCase()
                findViewById<StartActivityCardView>(R.id.activity_user_activity_start_activity_card).showStart()
            }
            else
                finish()
        }

        // Start and stop both lead to a tag scan. Whether the reading begins or ends a session is
        // decided later in savePerformedActivityAndProceed, based on whether
        // PerformedActivity.current exists.
        findViewById<StartActivityCardView>(R.id.activity_user_activity_start_activity_card).setCallBack(callBack = object :
                StartActivityCardView.CallBack{
            override fun onStartScanTap() {
                tagEvent(Category.ACTIVITY, Action.SELECT, "start an activity")
                LocationData.refreshLocationCache()
                startTagReaderActivity()
            }

            // Pause and play only change the stored session. The card switches buttons on the next
            // timer tick, when updateView calls setupForPerformedActivity.
            override fun onPauseTap() {
               setupOnPause()
            }

            override fun onPlayTap() {
                setupOnPlay()
            }

            override fun onStopTap() {
                startTagReaderActivity()
            }
        })
        findViewById<ImageView>(R.id.back_button).setOnClickListener { finish() }
        // Handles an intent whose user_action_type extra is UserAction.STOP by starting the stop
        // scan. onNewIntent repeats this when the screen already exists.
        handleIfStopPressed(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIfStopPressed(intent)
    }

    private fun handleIfStopPressed(intent: Intent?) {
        // Any missing or other value of the extra leaves the screen unchanged.
        val userAction = intent?.getSerializableExtra("user_action_type")
        if(userAction == UserAction.STOP){
            startTagReaderActivity()
        }
    }

    override fun onResume() {
        super.onResume()
        val intentFilter = IntentFilter()
        intentFilter.addAction(UPDATE_TIMER_BROADCAST)
        intentFilter.addAction("API_DATA_RECEIVED")
        // Updates are only received while in the foreground. Registration here must stay paired
        // with the unregister in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver, intentFilter)
        setupLocationAndWeatherInfo()
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
    }

    /**
     * Needs PerformedActivity.current to be non-null. Hiding the back button also moves
     * onBackPressed onto its double-press path.
     */
    private fun setupForPerformedActivity() {
        findViewById<ImageView>(R.id.back_button).visibility = View.GONE
        findViewById<CustomFontTextView>(R.id.header_title).text = userActivity.displayName.toUpperCase()
        if (PerformedActivity.current!!.isPaused)
            findViewById<StartActivityCardView>(R.id.activity_user_activity_start_activity_card).showStopPlay()
        else
            findViewById<StartActivityCardView>(R.id.activity_user_activity_start_activity_card).showPause()
    }

    /**
     * Records the moment of pausing, which setupOnPlay later subtracts. It does nothing when no
     * session is running.
     */
    private fun setupOnPause() {
        val current = PerformedActivity.current
        current?.isPaused = true
        current?.pausedAtMS = (System.currentTimeMillis().toDouble())
        current?.save()
    }

    /**
     * Adds the length of the pause to the running total. For example, pausedAtMS 1,000,000 and a
     * resume at 1,060,000 give timeDiff 60,000, which is added to totalPausedMS. pausedAtMS then
     * goes back to 0.
     */
    private fun setupOnPlay() {
        val current = PerformedActivity.current ?: return
        current.isPaused = false
        val timeDiff = System.currentTimeMillis().toDouble() - current.pausedAtMS
        val totalPausedTime = current.totalPausedMS + timeDiff
        current.totalPausedMS = totalPausedTime
        current.pausedAtMS = 0.0
        current.save()
    }

    /**
     * The outcome of the scan arrives in onActivityResult with request code 7 or 8.
     */
    private fun startTagReaderActivity() {
        tagEvent(Category.ACTIVITY,Action.SELECT,"scan")
        startTagReading()
    }

    /**
     * Registered only between onResume and onPause, so ticks and data sent while the screen is
     * hidden are not seen.
     */
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            when(intent?.action){
                UPDATE_TIMER_BROADCAST -> updateView(intent?.getStringExtra(EXTRA_TIMER_STRING))
                "API_DATA_RECEIVED" -> {
                    // A cached location is adopted only if none is set yet, so a session's stored
                    // start location is not replaced.
                    if (location == null && LocationData.cachedLocation != null) {
                        location = LocationData.cachedLocation
                        updateMap()
                    }
                    setWUndergroundData(LocationData.cachedCondtions)
                    setBreezometerData(LocationData.cachedPollutants)
                    setPollenData(LocationData.cachedPollen)
                }
            }
        }
    }

    private fun updateView(timerString: String?) {
        // Null timer strings are ignored. Each tick refreshes the button state, the timer text and
        // the drawn path.
        timerString ?: return
        if(PerformedActivity.current != null)
            setupForPerformedActivity()
        findViewById<StartActivityCardView>(R.id.activity_user_activity_start_activity_card).setTimerText(timerString)
        updatePolyLine()
    }

    private fun updatePolyLine() {
        // With no running session or an empty runPath, this gives an empty array.
        val lngs = (PerformedActivity.current?.runPath?.map { LatLng(it.lat,it.lng) }?.toTypedArray() ?: arrayOf())
        // Each call adds a polyline over the full path. Nothing is drawn until updateMap has
        // stored googleMap.
        googleMap?.addPolyline(PolylineOptions().clickable(false).add(*lngs))?.also { stylePolyline(it) }
        // The camera and marker follow the newest path point at zoom 14, and only when a point
        // exists.
        if( lngs.isNotEmpty() ){
            val pos = lngs[lngs.size-1]
            currentLocationMarker?.position = pos
            val cameraPosition = CameraPosition.Builder()
                    .target(pos)
                    .zoom(14f)
                    .build()
            googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        }

    }

    private fun stylePolyline(polyline: Polyline) {
        polyline.endCap = RoundCap()
        polyline.width = resources.getDimension(R.dimen.map_polyline_thickness)
        polyline.color = getColor(R.color.colorPrimary)
        polyline.jointType = JointType.ROUND
    }

    /**
     * Data sources are tried in order. First comes the running session's stored locationData, then
     * the cached location with cached conditions, pollutants and pollen. If neither exists, the
     * cache refresh is requested, and the receiver's API_DATA_RECEIVED branch fills the cards when
     * that action arrives.
     */
    private fun setupLocationAndWeatherInfo(){
        val current = PerformedActivity.current
        if(current?.locationData != null){
            // Built from the location data saved when the session started, so the map centres on
            // the starting point.
            location = Location("")
            location?.latitude = current.locationData!!.lat
            location?.longitude = current.locationData!!.lng
            updateMap()
            findViewById<WeatherCardViewForActivity>(R.id.activity_user_activity_weather_card)
                    .setWeatherConditions(current.locationData?.conditions)
            findViewById<PollutionConsolidatedCardView>(R.id.activity_user_activity_pollutant_card_consolidated)
                    .setUVIndex(current.locationData?.conditions?.uvIndex)
            findViewById<PollutionConsolidatedCardView>(R.id.activity_user_activity_pollutant_card_consolidated)
                    .setAqiValue(current.locationData?.pollutants?.aqi)

            findViewById<PollutionConsolidatedCardView>(R.id.activity_user_activity_pollutant_card_consolidated)
                    .setPollenLevel(current.locationData?.pollen)
        }
        else if( LocationData.cachedLocation != null ){
            location = LocationData.cachedLocation
            updateMap()
            setWUndergroundData(LocationData.cachedCondtions)
            setBreezometerData(LocationData.cachedPollutants)
            setPollenData(LocationData.cachedPollen)
        }else{
            LocationData.refreshLocationCache()
        }

    }

    /**
     * The three card setters skip updates when the screen is not in a legal state or the data is
     * null, which leaves earlier values showing.
     */
    private fun setWUndergroundData(conditions: Conditions?) {
        if( isInLegalState() && conditions != null){
            findViewById<WeatherCardViewForActivity>(R.id.activity_user_activity_weather_card)
                    .setWeatherConditions(conditions)
            findViewById<PollutionConsolidatedCardView>(R.id.activity_user_activity_pollutant_card_consolidated)
                    .setUVIndex(conditions.uvIndex)
        }
    }

    private fun setBreezometerData(pollutants: Pollutants?) {
        if( isInLegalState() && pollutants != null){
            findViewById<PollutionConsolidatedCardView>(R.id.activity_user_activity_pollutant_card_consolidated)
                    .setAqiValue(pollutants.aqi)
        }
    }

    private fun setPollenData(pollen: Pollen?) {
        if( isInLegalState() && pollen != null){
            findViewById<PollutionConsolidatedCardView>(R.id.activity_user_activity_pollutant_card_consolidated)
                    .setPollenLevel(pollen)
        }
    }

    @SuppressLint("MissingPermission")
    private fun updateMap() {

        if(isInLegalState()){
            val mapFragment = supportFragmentManager
                    .findFragmentById(R.id.map) as SupportMapFragment
            mapFragment.getMapAsync {

                googleMap = it

                it.setPadding(0,0,0,resources.getDimension(R.dimen.activity_detail_map_bottom_shadow_height).toInt())
                // location must be non-null here. Every caller assigns it before calling
                // updateMap.
                val pos = LatLng(location!!.latitude,location!!.longitude)
                startMarker?.remove()
                currentLocationMarker?.remove()
                currentLocationMarker = null
                startMarker = it.addMarker(MarkerOptions().position(pos).anchor(0.5f,0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start_marker)))
                // The live position marker is only shown when location access is granted
                if( ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED ){
                    currentLocationMarker = it.addMarker(MarkerOptions().position(pos).anchor(0.5f,0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_end_marker)))
                }
                val cameraPosition = CameraPosition.Builder()
                        .target(pos)
                        .zoom(14f)
                        .build()
                it.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

            }
        }

    }

    override fun onBackPressed() {
        // A visible back button means no session is running, so back simply closes the screen.
        if(findViewById<ImageView>(R.id.back_button).visibility == View.VISIBLE){
            finish()
        }else if(exit){
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            startActivity(startMain)
        }else {
            Toast.makeText(this, R.string.back_button_press_message, Toast.LENGTH_SHORT).show()
            exit = true
            Handler().postDelayed({ exit=false },3000)
        }
    }

    /**
     * For request code 7, processReadingResponse hands either a pair or an error to the two
     * lambdas below. For 8, the pair already held in parsedReadingPair is used directly.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            7 -> {
                processReadingResponse(data, onReadingPairReceived, onErrorReceived)
            }
            8 -> {
                if(parsedReadingPair != null){
                    val pair = parsedReadingPair!!
                    savePerformedActivityAndProceed(pair)
                }

            }
        }
    }

    /**
     * A failed reading opens a dialog. isFirst is true when no session is running, which is the
     * start scan, and false at the end scan. Any other error only shows a toast.
     */
    var onErrorReceived:(error:String) -> Unit = { error:String ->
        if( error == NdefReader.Error.ReadingFailed.title){
            val currActivity= PerformedActivity.current
            if(currActivity != null)
                showSensorReadFailedDialog(currActivity,false)
            else
                showSensorReadFailedDialog(currActivity, true)
        } else{
            Toast.makeText(this@UserActivityActivity,"Please try again", Toast.LENGTH_SHORT).show()
        }
    }

    var onReadingPairReceived:(pair: ReadingPair) -> Unit = {
        pair ->
        savePerformedActivityAndProceed(pair)
    }

    /**
     * Makes the central start-or-stop decision. If a session is running, a final reading from the
     * same tag finishes it, and a reading from any other tag, or one with no final reading, opens
     * the wrong-sensor dialog. Otherwise a new session is built from the pair.
     */
    fun savePerformedActivityAndProceed(pair: ReadingPair) {
        val currActivity = PerformedActivity.current
        if(currActivity != null){
            if(currActivity.tagId == pair.finalReading?.tagId)
                finishUserActivity(currActivity, pair)
            else
                showReadingFromDifferentSensorErrorDialog(currActivity, currActivity.tagId)
        }else{
            val performedActivity = PerformedActivity()
            performedActivity.activityId = userActivity.id
            performedActivity.timeOfDay = DateTimeUtil.timeOfDay()
            // Needs both locationData and initialReading to be present in the pair. The address
            // and tag id are copied for later comparison and display.
            performedActivity.address = pair.locationData!!.address
            performedActivity.initialReadingPair = pair
            performedActivity.tagId = pair.initialReading!!.tagId
            performedActivity.locationData = pair.locationData
            pair.getLocation()?.let { performedActivity.addToPathIfSignificant(it) }
            // Saved before being made current. Tracking, the start notification and the reminder
            // follow only after the session exists.
            performedActivity.save()
            PerformedActivity.current = performedActivity
            setupForPerformedActivity()
            ActivityTrackingService.startFrom(this)
            checkAndTriggerNotification(this, NotificationTrigger.ACTIVITY_START)
            // The alarm fires one interval after now. For example, a 1,800,000 ms interval gives a
            // first reminder 30 minutes after the start.
            if( reminderIntervalInMillis > 0) {
                saveSunScreenReminderInterval(reminderIntervalInMillis)
                setAlarm(System.currentTimeMillis()+reminderIntervalInMillis,SunscreenDuringActivityAlarmReceiver::class.java)
            }
        }
    }

    /**
     * Ends the session by clearing isCurrent, stamping the stop time, storing the final pair and
     * its uvGain, and adding the final position if significant. After saving, it stops tracking
     * and reminders, and after 100 ms opens ActivitiesActivity with the completion trigger and
     * closes this screen.
     */
    private fun finishUserActivity(performedActivity: PerformedActivity,finaReadingPair:ReadingPair) {
        performedActivity.isCurrent = false
        performedActivity.stoppedAtMS = System.currentTimeMillis().toDouble()
        performedActivity.finalReadingPair = finaReadingPair
        performedActivity.uvGain = finaReadingPair.uvGain.toFloat()

        finaReadingPair.getLocation()?.let { performedActivity.addToPathIfSignificant(it) }
        performedActivity.save()
        Do.after(100) {
            val intent = ActivitiesActivity.newIntent(this@UserActivityActivity, NotificationTrigger.ACTIVITY_COMPLETION)
            startActivity(intent)
            finish()
        }
        tagEvent(Category.ACTIVITY, Action.LOG, UserActivity.forId(performedActivity.activityId).displayName)
        ActivityTrackingService.stopFrom(this)
        setOffSunscreenReminders()
    }

    /**
     * Runs only while a positive interval is stored. Resetting the interval to 0 makes later calls
     * skip, and both reminder notifications are cancelled as well as the alarm.
     */
    private fun setOffSunscreenReminders(){
        if(getSunScreenReminderInterval() > 0){
            switchOffAlarm(SunscreenDuringActivityAlarmReceiver::class.java)
            saveSunScreenReminderInterval(0)
            val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.cancel(NotificationType.DURING_ACTIVITY_REMINDER.id)
            mNotificationManager.cancel(NotificationType.AFTER_ACTIVITY_START_REMINDER.id)
        }
    }

    /**
     * Removes the session record by its _ID. After 100 ms it returns to HomeActivity, clearing the
     * screens above it, and stops tracking and reminders.
     */
    private fun declineActivity(activity: PerformedActivity) {
        activity.delete { equalTo("_ID", activity._ID) }
        Do.after(100) {
            if (isInLegalState()) {
                startActivity(intentFor<HomeActivity>().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                finish()
            }
        }
        ActivityTrackingService.stopFrom(this)
        setOffSunscreenReminders()
    }

    override fun canShowFullScreenNotification(): Boolean {
        return true
    }

    override fun resetAllText() {

    }

    /**
     * On the start scan the buttons are scan again and cancel, and cancel does nothing more. At
     * the end, the positive button rescans and the negative one finishes the session with a copy
     * of the initial reading pair dated now.
     */
    private fun showSensorReadFailedDialog(currentActivity: PerformedActivity?, isFirst: Boolean) {
        val dialog = if (isFirst
        ) {
            ErrorDialog.newInstance(
                    UVPApp.appContext.languageContext.getString(R.string.reading_failed_title),
                    UVPApp.appContext.languageContext.getString(R.string.reading_failed_msg),
                    UVPApp.appContext.languageContext.getString(R.string.scan_again),
                    UVPApp.appContext.languageContext.getString(R.string.cancel)
            )
        } else {
            ErrorDialog.newInstance(
                    getString(R.string.reading_failed_title),
                    UVPApp.appContext.languageContext.getString(R.string.reading_failed_at_activity_end_msg),
                    UVPApp.appContext.languageContext.getString(R.string.no),
                    UVPApp.appContext.languageContext.getString(R.string.yes)
            )
        }
        dialog.setCancelable(false)
        dialog.setCallback(object : ErrorDialog.Callback {
            override fun onPositiveButtonClick() {
                closeDialog(dialog)
                startTagReaderActivity()
            }

            override fun onNegativeButtonClick() {
                closeDialog(dialog)
                if (currentActivity != null && !isFirst) {
                    val finalReadingPair = currentActivity.initialReadingPair!!.duplicate()
                    finalReadingPair.date = Date()
                    finishUserActivity(currentActivity, finalReadingPair)
                }
            }
        })
        openDialog(dialog)
    }
    /**
     * Returns without a dialog when tagId is null. Looks up the expected sensor's name for the
     * message and falls back to "Default Sensor".
     */
    private fun showReadingFromDifferentSensorErrorDialog(currentActivity: PerformedActivity, tagId: String?) {
        if(tagId == null)
            return
        val sensor = Sensor().queryFirst { equalTo("tagId",tagId) }
        val dialog = ErrorDialog.newInstance(
                UVPApp.appContext.languageContext.getString(R.string.wrong_sensor_text),
                UVPApp.appContext.languageContext.getString(R.string.wrong_sensor_while_activity_finishing_text, sensor?.sensorName ?: "Default Sensor"),
                UVPApp.appContext.languageContext.getString(R.string.scan_again),
                UVPApp.appContext.languageContext.getString(R.string.stop_anyway)
        )

        dialog.isCancelable = false
        dialog.setCallback(object : ErrorDialog.Callback {
            override fun onPositiveButtonClick() {
                closeDialog(dialog)
                startTagReaderActivity()
            }

            // Stopping anyway finishes the session with a copy of the initial reading pair,
            // re-dated to now, as the final reading.
            override fun onNegativeButtonClick() {
                closeDialog(dialog)
                val finalReadingPair = currentActivity.initialReadingPair!!.duplicate()
                finalReadingPair.date = Date()
                finishUserActivity(currentActivity, finalReadingPair)
            }
        })
        openDialog(dialog)
    }




    /**
     * Timer broadcasts must use UPDATE_TIMER_BROADCAST as the action and put the text under
     * EXTRA_TIMER_STRING. The reminder extra is given in minutes.
     */
    companion object {
        const val INTENT_EXTRA_ACTIVITY_ID_TO_OPEN = "ActivityId"
        const val INTENT_EXTRA_REMINDER_INTERVAL = "ReminderInterval"
        const val UPDATE_TIMER_BROADCAST: String = "updateTimerBroadcast"
        const val EXTRA_TIMER_STRING: String = "timerString"
    }
}
