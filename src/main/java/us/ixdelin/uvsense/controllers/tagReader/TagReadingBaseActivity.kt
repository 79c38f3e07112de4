/*
 * Base activity that launches TagReaderActivity in reading or pairing mode and turns the returned
 * Intent into navigation or callbacks. A subclass calls startTagReading or startSensorPair, then
 * passes the result data to processReadingResponse or processPairingResponse along with its
 * callbacks. Both modes use REQUEST_CODE_TAG_READ, so the subclass must remember which mode it
 * started to pick the matching process method. Reading results that carry a ReadingPair go through
 * ReadingPairHelper before dispatch, and dispatch may open a CalibrationActivity screen instead of
 * calling back. parsedReadingPair is overwritten by every reading response.
 */
package us.ixdelin.uvsense.controllers.tagReader

import android.content.Intent

import org.jetbrains.anko.internals.AnkoInternals

import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.controllers.calibration.CalibrationActivity
import us.ixdelin.uvsense.controllers.calibration.NFCReaderLocationFragment
import us.ixdelin.uvsense.controllers.calibration.SensorLocationFragment
import us.ixdelin.uvsense.controllers.calibration.SensorNameFragment
import us.ixdelin.uvsense.models.NotificationTrigger
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.utils.ReadingPairHelper
import us.ixdelin.uvsense.utils.checkAndTriggerNotification
import us.ixdelin.uvsense.utils.saveNFCReaderPosition

abstract class TagReadingBaseActivity : LocationPermissionBaseActivity() {

    companion object {
        // result intent keys
        const val RESULT_EXTRA_PAIRED_SUCCESSFULLY = "pairComplete"
        const val RESULT_EXTRA_ERROR = "error"
        const val RESULT_EXTRA_HAS_NEW_TAG = "hasNewTag"
        const val RESULT_EXTRA_UNABLE_TO_FIND = "unableToFind"
        const val RESULT_EXTRA_READING_PAIR = "readingPair"
        const val RESULT_EXTRA_NEW_DAY = "newDay"
        const val RESULT_EXTRA_NEW_DAY_SENSOR_NAME = "newDaySensorName"
        const val RESULT_EXTRA_NEW_DAY_TAG_ID = "newDayTagId"
        const val RESULT_EXTRA_NEW_DAY_LOCATION = "newDaySensorLocation"

        //Request TAGS
        const val REQUEST_CODE_TAG_READ = 7
        /**
         * Used for the calibration screens opened for a new tag or a new-day location update, so
         * their results can be told apart from tag reads.
         */
        const val REQUEST_CODE_CALIBRATION = 8

        // intent keys
        const val EXTRA_NFC_LOCATION = "nfcLocation"
        const val RESULT_EXTRA_NEW_SENSOR_ID = "sensorId"
        const val EXTRA_MODE = "mode"
    }

    /**
     * Replaced on every processReadingResponse call, and becomes null when that result carried no
     * pair.
     */
    var parsedReadingPair: ReadingPair? = null

    fun startTagReading() {
        startActivityForResult(TagReaderActivity.getIntent(this, TagReaderMode.MODE_READING), REQUEST_CODE_TAG_READ)
    }

    /**
     * nfcLocation is forwarded to the reader; the pairing result comes back under the same request
     * code as a plain read.
     */
    fun startSensorPair(nfcLocation: Int) {
        startActivityForResult(TagReaderActivity.getIntent(this, TagReaderMode.MODE_PAIRING, nfcLocation), REQUEST_CODE_TAG_READ)
    }

    fun processReadingResponse(
            data: Intent?,
            onReadingPairReceived: (readingPair: ReadingPair) -> Unit,
            onErrorReceived: (error: String) -> Unit
    ) {
        // With no result data, no callback runs and parsedReadingPair keeps its previous value.
        if (data == null) return
        val newTagDetected = data.getBooleanExtra(RESULT_EXTRA_HAS_NEW_TAG, false)
        val unableToFind = data.getBooleanExtra(RESULT_EXTRA_UNABLE_TO_FIND, false)
        parsedReadingPair = data.getParcelableExtra(RESULT_EXTRA_READING_PAIR)
        val error = data.getStringExtra(RESULT_EXTRA_ERROR)
        val newDay = data.getBooleanExtra(RESULT_EXTRA_NEW_DAY, false)
        // Runs the notification check, then only the first matching case in this order: new tag,
        // new day, unable to find, reading pair, error. For example, a result flagged as a new tag
        // that also carries a pair opens the naming screen, and onReadingPairReceived is never
        // called.
        val proceedAfterProcessingReading = {
            checkAndTriggerNotification(this, NotificationTrigger.NEW_SENSOR_READING)

            when {
                newTagDetected -> {
                    val newSensorId = data.getStringExtra(RESULT_EXTRA_NEW_SENSOR_ID)
                    openNewTagActivity(newSensorId)
                }
                newDay -> {
                    val sensorTagId = data.getStringExtra(RESULT_EXTRA_NEW_DAY_TAG_ID)
                    val sensorName = data.getStringExtra(RESULT_EXTRA_NEW_DAY_SENSOR_NAME)
                    val sensorLocation = data.getStringExtra(RESULT_EXTRA_NEW_DAY_LOCATION)
                    openTagUpdateLocationScreen(sensorTagId, sensorName, sensorLocation)
                }
                unableToFind -> openCalibrationActivity()
                parsedReadingPair != null -> onReadingPairReceived(parsedReadingPair!!)
                error != null -> onErrorReceived(error)
            }
        }

        // A received reading is saved first, then the result is dispatched
        if (parsedReadingPair != null) {
            // The dispatch closure is not called here but handed to ReadingPairHelper with the
            // pair, so dispatch follows the save.
            ReadingPairHelper(this, parsedReadingPair!!, proceedAfterProcessingReading)
                    .saveReadingPair()
        } else {
            // Nothing to save, so dispatch, including the notification check, runs at once.
            proceedAfterProcessingReading()
        }
    }

    fun processPairingResponse(
            data: Intent?,
            onPairingComplete: (nfcLocation: Int, nfcTagId: String?) -> Unit,
            onErrorReceived: (error: String) -> Unit
    ) {
        if (data == null) return
        val error = data.getStringExtra(RESULT_EXTRA_ERROR)
        // Int.MIN_VALUE marks a missing extra. A value of 3 is saved and passed on; a missing
        // extra or -1 is not saved, but is still passed to onPairingComplete as is.
        val nfcLocation = data.getIntExtra(EXTRA_NFC_LOCATION, Int.MIN_VALUE)
        val sensorId = data.getStringExtra(RESULT_EXTRA_NEW_SENSOR_ID)

        // Update local value
        if (nfcLocation != -1 && nfcLocation != Int.MIN_VALUE) {
            saveNFCReaderPosition(nfcLocation)
        }

        // The reader position has already been saved even when an error is reported.
        if (error != null) {
            onErrorReceived(error)
        } else {
            onPairingComplete(nfcLocation, sensorId)
        }
    }

    /**
     * Started without a request code, so no result returns to this activity.
     */
    internal fun openCalibrationActivity() {
        val intent: Intent = AnkoInternals.createIntent(this, CalibrationActivity::class.java, arrayOf())
        intent.putExtra("fragment_to_open", NFCReaderLocationFragment::class.java.name)
        startActivity(intent)
    }

    /**
     * The result comes back under REQUEST_CODE_CALIBRATION.
     */
    internal fun openNewTagActivity(newSensorId: String) {
        val intent: Intent = AnkoInternals.createIntent(this, CalibrationActivity::class.java, arrayOf())
        intent.putExtra("fragment_to_open", SensorNameFragment::class.java.name)
        intent.putExtra("sensor_tag_id", newSensorId)
        startActivityForResult(intent, REQUEST_CODE_CALIBRATION)
    }

    /**
     * Opens the location fragment in edit mode outside onboarding, prefilled with the sensor's
     * current name, tag id and location.
     */
    internal fun openTagUpdateLocationScreen(sensorTagId: String, sensorName: String, sensorLocation: String) {
        val intent: Intent = AnkoInternals.createIntent(this, CalibrationActivity::class.java, arrayOf())
        intent.putExtra("fragment_to_open", SensorLocationFragment::class.java.name)
        intent.putExtra("sensor_name", sensorName)
        intent.putExtra("sensor_tag_id", sensorTagId)
        intent.putExtra("sensor_location", sensorLocation)
        intent.putExtra("coming_from_onboarding", false)
        intent.putExtra("is_edit_mode", true)
        startActivityForResult(intent, REQUEST_CODE_CALIBRATION)
    }
}
