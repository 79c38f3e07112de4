/*
 * Drives a single NFC scan: it shows a detection dialog, sends NDEF tags that arrive through
 * foreground dispatch to an NdefReader, and reports the outcome to the caller as the activity
 * result. The mode extra chooses the pairing or the reading callbacks, for both the reader and the
 * dialog. In reading mode, two independent steps, the location lookup started in onCreate and the
 * reader's result, each set a flag under the activity's lock and then call onReadingComplete. That
 * method enriches the reading only once both flags are true. Dialog callbacks then copy fields
 * into responseIntent and finish with RESULT_OK, while cancel finishes with RESULT_CANCELED.
 */
package us.ixdelin.uvsense.controllers.tagReader

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.tech.Ndef
import android.os.Bundle
import android.support.v4.app.DialogFragment

import com.vicpin.krealmextensions.querySorted

import io.realm.Sort

import org.jetbrains.anko.doAsync

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.controllers.calibration.UVSenseDetectionDialog
import us.ixdelin.uvsense.extensions.getNdefMessage
import us.ixdelin.uvsense.extensions.isEpoch
import us.ixdelin.uvsense.extensions.isToday
import us.ixdelin.uvsense.hardware.NdefReader
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.models.Sensor
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.Do
import us.ixdelin.uvsense.utils.UVExposureAssistant
import us.ixdelin.uvsense.utils.saveRecurringScanNotification
import us.ixdelin.uvsense.worker.resetSensorScanRemindingWorker

/** Reads or pairs a sensor NFC tag, depending on the mode passed by the caller,
 * and returns the outcome as the activity result.
 * */
class TagReaderActivity : LocationPermissionBaseActivity() {

    private lateinit var pendingIntent: PendingIntent
    private lateinit var intentFilters: Array<IntentFilter>
    private lateinit var techListArray: Array<Array<String?>?>
    private var nfcAdapter: NfcAdapter? = null
    private lateinit var responseIntent: Intent
    private var uvSenseDetectionDialog: UVSenseDetectionDialog? = null
    private var mode: TagReaderMode? = null
    /**
     * -1 means no position was given; any other value turns on the 5-second timeout in onCreate
     * and is echoed back in pairing results.
     */
    private var nfcLocation: Int = -1
    /**
     * Cleared by pairing detections and pairing errors, so the timeout in onCreate does not
     * replace their dialog state with the not-found prompt.
     */
    private var shouldShowUnableToFindCTA = true
    private var sensor: Sensor? = null
    private var ndefReader: NdefReader? = null
    private var newSensorId: String? = null
    /**
     * Set by the reader's result; it is also passed to onReadingComplete from the location
     * callback, where it may still be null.
     */
    var readingPair: ReadingPair? = null
    /**
     * Assigned in getLocationBasedParams before onDone runs, and onDone is what sets
     * isLocationDataCacheFetched, so onReadingComplete never reads it unassigned.
     */
    private lateinit var locationData: LocationData
    /**
     * Together with isReadingComplete, this forms the two-part gate checked by onReadingComplete;
     * both flags are written inside blocks synchronized on the activity.
     */
    var isLocationDataCacheFetched = false
    private var isReadingComplete = false


    companion object {
        /**
         * The "mode" and "nfcLocation" keys must match the ones read in onCreate; nfcPosition
         * defaults to -1, which skips the timeout.
         */
        fun getIntent(context: Context, mode: TagReaderMode, nfcPosition: Int = -1): Intent {
            return Intent(context, TagReaderActivity::class.java).apply {
                putExtra("mode", mode)
                putExtra("nfcLocation", nfcPosition)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_reader)
        // Builds the pending intent, filters and tech list that enableForwardDispatch needs in
        // onResume; those fields are lateinit, so this must run first.
        prepareForEnableForwardDispatch()
        mode = intent.getSerializableExtra("mode") as TagReaderMode?
        responseIntent = Intent(this, Activity::class.java)
        nfcLocation = intent.getIntExtra("nfcLocation", -1)
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        // Must come after mode is read, because openUVSenseDetectionDialog dereferences mode with
        // !!.
        openUVSenseDetectionDialog()
        if (nfcLocation != -1) {
            // After 5000 ms, the timeout state is shown only if the activity is still in a legal
            // state, no pairing detection or error has cleared the flag, and the dialog is still
            // attached.
            Do.after(5000L) {
                if (isInLegalState() && shouldShowUnableToFindCTA && uvSenseDetectionDialog != null && uvSenseDetectionDialog!!.isAdded) {
                    uvSenseDetectionDialog!!.onTimeOut()
                }
            }
        }
        responseIntent.putExtra("mode", mode)
        if (mode == TagReaderMode.MODE_READING) {
            //fetch gps, this will populate caching.
            //Sensors should either find the gps in cache, or use an updated one.
            doAsync {
                // Its completion sets the location half of the gate and calls onReadingComplete,
                // which does work here only if the tag was already read before the location lookup
                // finished.
                getLocationBasedParams {
                    synchronized(this@TagReaderActivity) {
                        isLocationDataCacheFetched = true
                        onReadingComplete(readingPair)
                    }
                }
            }
            saveRecurringScanNotification(null)
        }
    }

    override fun onResume() {
        super.onResume()
        enableForwardDispatch()
        // A new reader is created on every resume, and startReading registers the mode's callbacks
        // on it.
        ndefReader = NdefReader()
        startReading()
    }

    override fun onPause() {
        super.onPause()
        disableForwardDispatch()
    }

    override fun resetAllText() {
        uvSenseDetectionDialog?.resetAllTexts()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        goBack()
    }

    override fun canShowFullScreenNotification(): Boolean {
        return false
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }
        val action = intent.action
        // Only NDEF-discovered intents, delivered here through the single-top pending intent, are
        // forwarded to the reader.
        if (action != null && action == NfcAdapter.ACTION_NDEF_DISCOVERED) {
            handleNdefTagIntent(intent)
        }
    }

    private fun prepareForEnableForwardDispatch() {
        // FLAG_ACTIVITY_SINGLE_TOP makes dispatched tags reach onNewIntent of this instance
        // instead of starting a new activity.
        pendingIntent = PendingIntent.getActivity(this, 0, Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0)
        val ndef = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
        ndef.addDataType("*/*")
        ndef.addCategory(Intent.CATEGORY_DEFAULT)
        intentFilters = arrayOf(ndef)
        techListArray = arrayOf(arrayOf(Ndef::class.java.name))
    }

    private fun enableForwardDispatch() {
        nfcAdapter?.enableForegroundDispatch(this, pendingIntent, intentFilters, techListArray)
    }

    private fun disableForwardDispatch() {
        // Dispatch is disabled only when an adapter exists and it is enabled.
        if (nfcAdapter?.isEnabled == true) {
            nfcAdapter?.disableForegroundDispatch(this)
        }
    }

    private fun handleNdefTagIntent(intent: Intent) {
        val message = intent.getNdefMessage()
        // Ndef.get returns null for tags without NDEF support; the message is forwarded only when
        // one could be taken from the intent.
        val tech = Ndef.get(intent.getParcelableExtra(NfcAdapter.EXTRA_TAG))
        if (message != null) ndefReader?.onMessage(message, tech)
    }

    private fun startReading() {
        mode?.apply {
            when(this) {
                TagReaderMode.MODE_PAIRING -> {
                    // ndefReader is non-null here because onResume assigns it right before calling
                    // startReading.
                    ndefReader!!.pair(onNewSensor = {
                        newSensorId = it
                        responseIntent.putExtra("sensorId", it)
                        uvSenseDetectionDialog?.onSensorDetected(isNew = true)
                        shouldShowUnableToFindCTA = false
                    }, onExistingSensor = {
                        resetSensorScanRemindingWorker()
                        sensor = it
                        uvSenseDetectionDialog?.onSensorDetected(isNew = false)
                        shouldShowUnableToFindCTA = false
                    }, onError = {
                        if (isInLegalState()) {
                            shouldShowUnableToFindCTA = false
                            // A wrong tag or sensor keeps the dialog open so another tag can be
                            // tried, while a pairing or reading failure ends the activity with the
                            // error title in the result.
                            when(it) {
                                NdefReader.Error.InvalidTagId,
                                NdefReader.Error.InvalidSensor -> { uvSenseDetectionDialog?.onWrongSensorDetected() }
                                NdefReader.Error.PairingFailed,
                                NdefReader.Error.ReadingFailed -> {
                                    responseIntent.putExtra("error", it.title)
                                    handle()
                                }
                            }
                        }
                    })
                }
                TagReaderMode.MODE_READING -> {
                    ndefReader!!.read(activity = this@TagReaderActivity,
                        onNewSensor = {
                            newSensorId = it
                            responseIntent.putExtra("sensorId", it)
                            uvSenseDetectionDialog?.onSensorDetected(true)
                        }, onExistingSensor = {
                            sensor = it
                            uvSenseDetectionDialog?.onExistingSensorDetected(sensor!!.name)
                        }, onInitialReading = {
                            uvSenseDetectionDialog?.onExistingSensorDetected(sensor!!.name)
                        }, onScanProgress = {
                            uvSenseDetectionDialog?.onCountDownTick(it)
                        }, onDischarge = { /*do nothing*/ }, onResult = {
                            resetSensorScanRemindingWorker()
                            if (isInLegalState()) {
                                readingPair = it
                                // Sets the reading half of the gate under the same lock the
                                // location callback uses, so the later of the two calls sees both
                                // flags set.
                                synchronized(this@TagReaderActivity) {
                                    isReadingComplete = true
                                    onReadingComplete(readingPair!!)
                                }
                            }
                        }, onError = {
                            if (isInLegalState()) {
                                responseIntent.putExtra("error", it.title)
                                handle()
                            }
                        })
                }
            }
        }
    }

    private fun openUVSenseDetectionDialog() {
        uvSenseDetectionDialog = UVSenseDetectionDialog.newInstance()
        uvSenseDetectionDialog?.apply {
            // The dialog's callbacks follow the mode; a null mode makes this throw.
            setCallback(when(mode!!) {
                TagReaderMode.MODE_PAIRING -> callbackWhilePairing
                TagReaderMode.MODE_READING -> callbackWhileReading
            })
        }
        openDialog(uvSenseDetectionDialog!!)
    }

    private fun handle() {
        // Success, error and not-found outcomes all return RESULT_OK; the caller tells them apart
        // by the extras in responseIntent.
        setResult(Activity.RESULT_OK, responseIntent)
        finishActivity()
    }

    @Synchronized internal fun onReadingComplete(readingPair: ReadingPair?) {
        // Runs only once both the location and the reading are done; whichever call arrives first
        // returns without effect.
        if (isLocationDataCacheFetched && isReadingComplete) {
            if (readingPair != null) {
                readingPair.locationData = locationData
                // Requires the default user to own a sensor with this tag id; otherwise the !!
                // throws.
                UVExposureAssistant.addUVAValue(readingPair, User.getDefault().sensorWith(readingPair.tagId!!)!!)
                // UVB is computed only from a positive UVA, so for zero or negative UVA uvb keeps
                // its prior value. The calculation also needs sensor to have been set by
                // onExistingSensor, with firstPairingDate present.
                if (readingPair.uva > 0) {
                    val uvb = UVExposureAssistant
                        .calculateUVB(readingPair.uva, readingPair,
                            sensor?.lastScanDate, sensor!!.firstPairingDate!!)
                    readingPair.uvb = uvb
                }
                uvSenseDetectionDialog?.onReadingDone()
            }
        }
    }

    internal fun getLocationBasedParams(onDone: () -> Unit) {
        // With a cached location, onDone runs right away on the calling thread; otherwise it runs
        // from either refreshLocationCache callback, and both use the newest stored row.
        if (LocationData.cachedLocation != null) {
            locationData = getLatestLocation()
            onDone()
        } else {
            LocationData.refreshLocationCache(
                { locationData = getLatestLocation()
                    onDone() },
                {
                    locationData = getLatestLocation()
                    onDone()
                })
        }
    }

    private fun getLatestLocation(): LocationData {
        // Takes the newest row by lastLocationTime; first() throws NoSuchElementException when no
        // LocationData is stored.
        return LocationData().querySorted("lastLocationTime", Sort.DESCENDING).first()
    }

    private fun goBack() {
        setResult(Activity.RESULT_CANCELED)
        finishActivity()
    }

    private fun finishActivity() {
        finish()
        // Passing 0 for both animations removes the exit transition.
        overridePendingTransition(0, 0)
    }

    private val callbackWhileReading = object : UVSenseDetectionDialog.CallBack {
        override fun onCloseAfterNewSensorDetected() {
            // The sensorId extra was already put by onNewSensor in startReading.
            responseIntent.putExtra("hasNewTag", true)
            handle()
        }

        override fun onCloseAfterExistingSensorDetected() {
            goBack()
        }

        override fun onCloseAfterReadingDone() {
            // The newDay extras are added only for a known sensor whose lastScanDate is neither
            // the epoch nor today, as judged by the isEpoch and isToday extensions.
            if (sensor != null && !sensor!!.lastScanDate.isEpoch() && !sensor!!.lastScanDate.isToday()) {
                responseIntent.putExtra("newDay", true)
                responseIntent.putExtra("newDayTagId", sensor!!.tagId)
                responseIntent.putExtra("newDaySensorName", sensor!!.name)
                responseIntent.putExtra("newDaySensorLocation", sensor!!.location)
            }
            // readingPair is put even if it is still null.
            responseIntent.putExtra("readingPair", readingPair)
            handle()
        }

        override fun onUnableToFind() {
            responseIntent.putExtra("unableToFind", true)
            handle()
        }

        override fun onCancel() {
            goBack()
        }

        override fun closeDialog(dialog: DialogFragment?) {
            this@TagReaderActivity.closeDialog(dialog)
        }
    }

    private val callbackWhilePairing = object : UVSenseDetectionDialog.CallBack {
        override fun onCloseAfterNewSensorDetected() {
            // Echoes the requested position back with the new sensor's id.
            responseIntent.putExtra("nfcLocation", nfcLocation)
            responseIntent.putExtra("sensorId", newSensorId)
            responseIntent.putExtra("pairComplete", true)
            handle()
        }

        override fun onCloseAfterExistingSensorDetected() {
            responseIntent.putExtra("nfcLocation", nfcLocation)
            handle()
        }

        // Pairing never produces a reading, so this callback has nothing to add.
        override fun onCloseAfterReadingDone() { }

        override fun onUnableToFind() {
            // Replaces the position with -1 to report that no tag was found.
            responseIntent.putExtra("nfcLocation", -1)
            handle()
        }

        override fun onCancel() {
            goBack()
        }

        override fun closeDialog(dialog: DialogFragment?) {
            this@TagReaderActivity.closeDialog(dialog)
        }
    }

}
