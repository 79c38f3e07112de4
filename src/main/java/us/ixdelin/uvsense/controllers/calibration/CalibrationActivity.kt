/*
 * Runs a sensor setup and calibration flow, picking its first screen from the "fragment_to_open"
 * extra and then moving between fragments as they call back through the listener interfaces it
 * implements. A scan starts through startSensorPair with the stored reader position. The result
 * comes back in onActivityResult and is handed to processPairingResponse together with
 * onPairingComplete and onErrorReceived. nfcLocation is shared state: it is set from the intent or
 * by tryToScan, used to start the scan, and saved after a successful pairing. When "is_edit_mode"
 * is true, the finishing paths set RESULT_OK before finish.
 */
package us.ixdelin.uvsense.controllers.calibration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import org.jetbrains.anko.intentFor

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.controllers.bases.BackBaseFragment
import us.ixdelin.uvsense.controllers.bases.BackHostActivityInterface
import us.ixdelin.uvsense.controllers.main.HomeActivity
import us.ixdelin.uvsense.controllers.tagReader.TagReadingBaseActivity
import us.ixdelin.uvsense.models.UVSensorLocation
import us.ixdelin.uvsense.utils.saveNFCReaderPosition

class CalibrationActivity : TagReadingBaseActivity(),
    BackHostActivityInterface,
    CalibrationDoneFragment.CalibrationDoneFragmentInteractionListener,
    SensorNameFragment.NewSensorNameFragmentListener,
    SensorLocationFragment.NewSensorTypeFragmentListener,
    NFCReaderLocationFragment.CallBack {

    override fun canShowFullScreenNotification(): Boolean = true


    /**
     * Read once in onCreate. When true, done() launches HomeActivity as the root of a fresh task
     * before this activity finishes.
     */
    private var comingFromOnboarding = false
    /**
     * Only addFragment assigns this, so it holds the most recently added fragment; back presses
     * and retry prompts are routed to it.
     */
    private var selectedFragment : BackBaseFragment? = null
    /**
     * Stays -1 until a position comes from the intent or from tryToScan.
     */
    private var nfcLocation = -1
    /**
     * Called by processPairingResponse. A result of -1 means pairing failed. Any other result
     * saves the reader position, then either opens the naming screen for the returned sensor ID
     * or, when no ID came back, finishes (with RESULT_OK in edit mode).
     */
    private var onPairingComplete = { result: Int, sensorID: String? ->
        // -1: pairing did not succeed, let the reader location screen offer a retry
        if (result == -1) {
            // Only the reader-location screen offers retry controls; if another fragment is
            // current, a failure changes nothing on screen.
            if (selectedFragment is NFCReaderLocationFragment) {
                (selectedFragment as NFCReaderLocationFragment).makeRetryNTryNextVisible()
            }
        } else {
            // Only a position that led to a successful pairing reaches saveNFCReaderPosition.
            saveNFCReaderPosition(nfcLocation)
            if (sensorID != null) {
                showNewSensorNameFragment(sensorID)
            } else {
                if (intent.getBooleanExtra("is_edit_mode", false))
                    setResult(Activity.RESULT_OK, null)
                finish()
            }
        }
    }
    /**
     * The incoming message is ignored; the user always sees the same fixed prompt.
     */
    private val onErrorReceived = { _: String ->
        Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        comingFromOnboarding = intent.getBooleanExtra("coming_from_onboarding", false)
        showRequiredFragment()
    }

    override fun onBackPressed() {
        // A fragment returns true when it handled back itself. CalibrationDoneFragment always
        // returns false, so the default back behaviour runs.
        if (!selectedFragment?.onBackPressed()!!)
            super.onBackPressed()
    }
    override fun resetAllText() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only tag-read results are processed; other request codes go only to super.
        if (requestCode == REQUEST_CODE_TAG_READ)
            processPairingResponse(data,onPairingComplete,onErrorReceived)
    }


    /**
     * Compares the extra against each fragment's class name. If nothing matches, no fragment is
     * added. For the naming screen, a missing "sensor_name" becomes "".
     */
    private fun showRequiredFragment() {
        val fragmentTag = intent.getStringExtra("fragment_to_open")
        if (fragmentTag == CalibrationDoneFragment::class.java.name) {
            // Defaults to 0 when the extra is missing. The value is kept so that pressing Done
            // scans at this position.
            nfcLocation = intent.getIntExtra("nfc_position", 0)
            showCalibrationDoneFragment(nfcLocation, intent.getStringExtra("brand_model_name"))
        } else if (fragmentTag == NFCReaderLocationFragment::class.java.name) {
            showNFCReadLocationFragment()
        } else if (fragmentTag == SensorNameFragment::class.java.name) {
            val sensorId = intent.getStringExtra("sensor_tag_id")
            showNewSensorNameFragment(sensorId, intent.getStringExtra("sensor_name")?:"")
        } else if (fragmentTag == SensorLocationFragment::class.java.name) {
            val sensorId = intent.getStringExtra("sensor_tag_id")
            val name = intent.getStringExtra("sensor_name")
            val location = intent.getStringExtra("sensor_location")
            showNewSensorTypeFragment(sensorId,name,location)
        }
    }

    /**
     * Add the [fragment] to the layout process
     *
     * @param fragment The fragment to attach
     * @param withAnimation True if the addition needs an animation between the last fragment and
     * this current. False otherwise
     */
    override fun addFragment(
        fragment: BackBaseFragment,
        addToBackStack: Boolean,
        withAnimation: Boolean
    ) {

        val fragmentManager = supportFragmentManager
        val fragmentManagerTransaction = fragmentManager.beginTransaction()
        if (withAnimation) {
            fragmentManagerTransaction.setCustomAnimations(
                R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                R.anim.slide_in_from_left, R.anim.slide_out_to_right
            )
        }

        // Fragments are added over android.R.id.content and stack on earlier ones rather than
        // replacing them.
        fragmentManagerTransaction.add(android.R.id.content, fragment)
        if (addToBackStack) {
            // Only showNewSensorTypeFragment passes true here, so only the location screen can be
            // popped by back.
            fragmentManagerTransaction.addToBackStack(fragment.tag)
        }
        fragmentManagerTransaction.commit()
        // Updated whether or not the transaction joins the back stack.
        selectedFragment = fragment
    }

    private fun showCalibrationDoneFragment(nfcLocation: Int, brandModelName: String) {
        addFragment(
            CalibrationDoneFragment.newInstance(
                nfcLocation,
                brandModelName
            ), false, false
        )
    }

    private fun showNFCReadLocationFragment() {
        addFragment(NFCReaderLocationFragment.newInstance(), false, false)
    }

    /**
     * Defaults to "" for a sensor that was just paired and has no name yet.
     */
    private fun showNewSensorNameFragment(tagId: String, sensorName: String="") {
        addFragment(SensorNameFragment.newInstance(tagId,sensorName), false, false)
    }

    /**
     * This is the only screen added with back stack and slide animations.
     */
    private fun showNewSensorTypeFragment(sensorTagId: String, sensorName: String, sensorLocation: String?=null) {
        addFragment(SensorLocationFragment.newInstance(sensorTagId, sensorName,sensorLocation), true, true)
    }

    private fun openUVSenseDetectionDialog() {
        startSensorPair(nfcLocation)
    }

    /**
     * In edit mode, Done closes the flow with OK. Otherwise it starts a scan at the current
     * nfcLocation.
     */
    override fun onDoneClick() {
        if (intent.getBooleanExtra("is_edit_mode", false)) {
            setResult(Activity.RESULT_OK, null)
            finish()
        } else {
            openUVSenseDetectionDialog()
        }
    }

    /**
     * Lets the user choose a different reader position, which then leads to tryToScan.
     */
    override fun onNotWorkingClick() {
        showNFCReadLocationFragment()
    }

    override fun proceed(sensorTagId: String, sensorName: String) {
        // Forwards the "sensor_location" extra, which is null when absent.
        showNewSensorTypeFragment(sensorTagId, sensorName,intent.getStringExtra("sensor_location"))
    }

    /**
     * selectedLocation is not used here. With onboarding, HomeActivity starts with the task
     * cleared, and finish still runs afterwards.
     */
    override fun done(selectedLocation: UVSensorLocation) {
        if (comingFromOnboarding)
            startActivity(intentFor<HomeActivity>().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        if (intent.getBooleanExtra("is_edit_mode", false))
            setResult(Activity.RESULT_OK, null)
        finish()
    }

    override fun tryToScan(nfcLocation: Int) {
        // Stored before scanning so that onPairingComplete saves this chosen position.
        this.nfcLocation = nfcLocation
        openUVSenseDetectionDialog()
    }

}
