/*
 * Runs a non-cancelable dialog that shows sensor detection. One layout is relabelled in place as
 * the host reports each state: searching, detected (new or existing), reading, reading done, wrong
 * sensor or timeout. Each public state method returns early once the fragment is no longer added,
 * then rewrites texts and visibilities. The detected and reading-done states also start a
 * 10-second timer that closes the dialog by itself. Every close goes through the callback's
 * closeDialog when one is set, else dismissAllowingStateLoss, and onDismiss then reports one
 * outcome chosen from the flags the state methods set.
 */
package us.ixdelin.uvsense.controllers.calibration

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import org.jetbrains.anko.setTextColorResource
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.BaseDialog
import us.ixdelin.uvsense.controllers.bases.DialogFragmentClose
import us.ixdelin.uvsense.views.ConcentricCircles
import us.ixdelin.uvsense.views.CustomFontTextView

class UVSenseDetectionDialog : BaseDialog() {
    private var callback: CallBack? = null
    /**
     * Set only by the Unable to find button. In onDismiss it outranks only the plain cancel
     * outcome.
     */
    private var unableToFind = false


    /**
     * None of these four flags is ever cleared, not even by setup(), so once one is set it holds
     * for the rest of this instance's life.
     */
    private var isReadingDone = false
    private var newSensorDetected = false
    private var existingSensorDetected = false
    /**
     * Set by the first onCountDownTick call. It decides which branch onReadingDone takes.
     */
    private var wasDoingCompleteCycle = false

    /**
     * closeDialog, inherited from DialogFragmentClose, is the preferred close path. Exactly one of
     * the five methods below fires per dismissal, and only when a callback is set.
     */
    interface CallBack : DialogFragmentClose {
        fun onCloseAfterNewSensorDetected()
        fun onCloseAfterExistingSensorDetected()
        fun onCloseAfterReadingDone()
        fun onCancel()
        fun onUnableToFind()
    }

    companion object {
        fun newInstance(): UVSenseDetectionDialog {
            return UVSenseDetectionDialog()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_uvsense_detection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)



        setup()
        setListeners()
    }



    /**
     * Without a callback, closes fall back to dismissAllowingStateLoss and onDismiss reports no
     * outcome at all.
     */
    fun setCallback(callback: CallBack) {
        this.callback = callback
    }

    private fun setup() {
        val lc = UVPApp.appContext.languageContext!!

        // Back presses and outside touches cannot dismiss the dialog. Only the CTA, the Unable to
        // find button or the timer's onFinish can close it.
        isCancelable = false
        // setup() also runs again from Try another sensor, so the radiating animation restarts on
        // every new search.
        view!!.findViewById<ConcentricCircles>(R.id.radiatingCircles).startRadiating()

        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionHeader).text = lc.getString(R.string.looking_for_uvsense)

        view!!.findViewById<FrameLayout>(R.id.dialogUVSenseDetectionFirstActionFrameLayout).visibility = View.GONE

        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionCTA).visibility = View.VISIBLE
        
        // Leaves the CTA reading Close if a reading has already finished, because
        // setTextsDynamically checks isReadingDone.
        setTextsDynamically()
    }

    /**
     * Public way to reapply every label from the current languageContext, using the same
     * isReadingDone rule for the CTA.
     */
    fun resetAllTexts(){
        setTextsDynamically()
    }

    private fun setListeners() {
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionCTA).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Cancelling first stops a later onFinish from issuing a second close after this
                // one.
                countDownTimer.cancel()

                if (callback != null) {
                    callback!!.closeDialog(this@UVSenseDetectionDialog)
                }else{
                    dismissAllowingStateLoss()
                }
            }
        })

        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionUnableToFind).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Must be set before closing so onDismiss can see it. It still loses if a detected
                // or reading-done flag is already set.
                unableToFind = true
                countDownTimer.cancel()

                if (callback != null) {
                    callback!!.closeDialog(this@UVSenseDetectionDialog)
                }else{
                    dismissAllowingStateLoss()
                }
            }
        })

        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionTryAnotherSensor).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Returns the layout to the searching state but keeps every outcome flag as it
                // was.
                setup()
            }
        })
    }

    /**
     * Shows the detected screen and starts the auto-close timer. It also records whether the
     * sensor was new or existing, which onDismiss checks first.
     */
    fun onSensorDetected(isNew: Boolean) {
        if (!isAdded) {
            return
        }

        val lc = UVPApp.appContext.languageContext!!

        view!!.findViewById<ConcentricCircles>(R.id.radiatingCircles).stopRadiating(true)

        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionSensorName).visibility = View.INVISIBLE
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionHeader).text = lc.getString(R.string.uvsense_detected)
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionInfo).text = lc.getString(if (isNew) R.string.uvsense_detected_msg else R.string.uvsense_existing_sensor_msg)
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionInfo).setTextColorResource(R.color.grey_888888)
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionInfo).textSize = 16f

        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionCTA).text = lc.getString(R.string.close)

        view!!.findViewById<FrameLayout>(R.id.dialogUVSenseDetectionFirstActionFrameLayout).visibility = View.GONE
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionCloseMsg).visibility = View.VISIBLE

        // start() runs the full 10-second countdown. onTick fills the close message once a second
        // until onFinish closes the dialog.
        countDownTimer.start()

        if (isNew) {
            newSensorDetected = true
        } else {
            existingSensorDetected = true
        }
    }

    /**
     * Shows the reading-in-progress screen with the sensor name. It sets no flag and starts no
     * timer, so closing from here with the Cancel CTA reports onCancel unless a flag was already
     * set.
     */
    fun onExistingSensorDetected(sensorName: String) {
        if (!isAdded) {
            return
        }

        val lc = UVPApp.appContext.languageContext!!

        this.view!!.findViewById<ConcentricCircles>(R.id.radiatingCircles).stopRadiating(true)

        this.view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionHeader).text = lc.getString(R.string.reading_uvsense)
        this.view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionSensorName).visibility = View.VISIBLE
        this.view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionSensorName).text = sensorName
        this.view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionInfo).text = lc.getString(R.string.reading_uvsense_msg)
        this.view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionCTA).text = lc.getString(R.string.cancel)
        this.view!!.findViewById<FrameLayout>(R.id.dialogUVSenseDetectionFirstActionFrameLayout).visibility = View.GONE
        this.view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionCloseMsg).visibility = View.INVISIBLE
    }

    /**
     * Shows the finished screen and starts the auto-close timer. isReadingDone also makes later
     * label refreshes keep the CTA as Close.
     */
    fun onReadingDone() {
        if (!isAdded) {
            return
        }

        val lc = UVPApp.appContext.languageContext!!

        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionHeader).text = lc.getString(R.string.uv_sense)
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionSensorName).visibility = View.INVISIBLE


        // After the percentage updates from onCountDownTick, the info text becomes a blank
        // two-line string and readingCompleteMessage is shown instead. The CTA, hidden during
        // progress, comes back.
        if (wasDoingCompleteCycle) {
            view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionInfo).setText(" \n ")
            view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionCTA).visibility = View.VISIBLE
            view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionCTA).text = lc.getString(R.string.close)

            view!!.findViewById<CustomFontTextView>(R.id.readingCompleteMessage).visibility = View.VISIBLE
        } else {
            view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionInfo).text = lc.getString(R.string.reading_success_msg)
            // The info text shows only while readingCompleteMessage is not visible. This keeps the
            // two messages from both being visible.
            view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionInfo).visibility = (if (view!!.findViewById<CustomFontTextView>(R.id.readingCompleteMessage).visibility != View.VISIBLE) View.VISIBLE else View.INVISIBLE)
            view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionInfo).setTextColorResource(R.color.grey_888888)
            view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionInfo).textSize = 16f

            view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionCTA).text = lc.getString(R.string.close)
        }

        view!!.findViewById<FrameLayout>(R.id.dialogUVSenseDetectionFirstActionFrameLayout).visibility = View.GONE
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionCloseMsg).visibility = View.VISIBLE

        countDownTimer.start()

        // The visibility and text changes above can change the content's size, so a new layout
        // pass is requested.
        view?.requestLayout()

        isReadingDone = true
    }

    /**
     * Auto-close timer with a 10000 ms total and 1000 ms ticks. It is shared by onSensorDetected
     * and onReadingDone, and cancelled by either button before a manual close.
     */
    private val countDownTimer = object : CountDownTimer(10000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // lc is read before the isAdded check, so languageContext must be non-null even for
            // ticks that arrive after the fragment is removed.
            val lc = UVPApp.appContext.languageContext!!

            if (!isAdded) {
                return
            }

            // Integer division rounds down. For example, 9400 ms left gives "9" and 400 ms gives
            // "0".
            view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionCloseMsg).text = lc.getString(R.string.closing_in_secs, (millisUntilFinished / 1000).toString())
        }

        override fun onFinish() {
            if (!isAdded) {
                return
            }

            // Same close route as the buttons. onDismiss then reports the outcome from whichever
            // flag is set.
            if (callback != null) {
                callback!!.closeDialog(this@UVSenseDetectionDialog)
            }else{
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * The flag is set before any check, so even a call made after the activity finished changes
     * later onReadingDone behaviour. The value is shown as a percentage: 42 gives "42%".
     */
    fun onCountDownTick(secondsLeft: Int) {
        wasDoingCompleteCycle = true

        if (activity?.isFinishing != false) { // detached too: the reader's countdown outlives a finished TagReaderActivity
            return
        }

        // Skips the update when the layout has no info view.
        if (view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionInfo) == null) {
            return
        }

        val lc = UVPApp.appContext.languageContext!!

        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionInfo).text = lc.getString(R.string.scan_percent_complete_msg, "$secondsLeft%")

        // Below 100, the close message and CTA are hidden so the dialog cannot be closed mid-scan.
        // A call with 100 leaves them as they are.
        if (secondsLeft < 100) {
            view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionCloseMsg).visibility = View.INVISIBLE
            view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionCTA).visibility = View.INVISIBLE
        }
    }

    /**
     * The action frame offers only Try another sensor. Unable to find is hidden and no timer runs,
     * so the user must act.
     */
    fun onWrongSensorDetected() {
        if (!isAdded) {
            return
        }

        val lc = UVPApp.appContext.languageContext!!

        // Passes false where the detected paths pass true.
        view!!.findViewById<ConcentricCircles>(R.id.radiatingCircles).stopRadiating(false)

        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionSensorName).visibility = View.INVISIBLE
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionHeader).text = lc.getString(R.string.not_a_uvsense)
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionInfo).text = lc.getString(R.string.not_a_uvsense_msg)

        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionCTA).text = lc.getString(R.string.cancel)

        view!!.findViewById<FrameLayout>(R.id.dialogUVSenseDetectionFirstActionFrameLayout).visibility = View.VISIBLE
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionUnableToFind).visibility = View.GONE
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionTryAnotherSensor).visibility = View.VISIBLE
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionCloseMsg).visibility = View.INVISIBLE
    }

    /**
     * The mirror of the wrong-sensor layout: the frame offers Unable to find and hides Try another
     * sensor, with the Cancel CTA still shown.
     */
    fun onTimeOut() {
        if (!isAdded) {
            return
        }

        val lc = UVPApp.appContext.languageContext!!

        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionHeader).text = lc.getString(R.string.looking_for_uvsense)
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionSensorName).visibility = View.INVISIBLE
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionInfo).text = lc.getString(R.string.looking_uvsense_msg)

        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionCTA).text = lc.getString(R.string.cancel)

        view!!.findViewById<FrameLayout>(R.id.dialogUVSenseDetectionFirstActionFrameLayout).visibility = View.VISIBLE
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionUnableToFind).visibility = View.VISIBLE
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionTryAnotherSensor).visibility = View.GONE
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionCloseMsg).visibility = View.INVISIBLE
    }

    /**
     * Flags are checked in a fixed order: new sensor, existing sensor, reading done, unable to
     * find, then cancel. For example, a new sensor followed by a finished reading still reports
     * onCloseAfterNewSensorDetected.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)

        if (newSensorDetected) {
            if (callback != null) {
                callback!!.onCloseAfterNewSensorDetected()
            }
        } else if (existingSensorDetected) {
            if (callback != null) {
                callback!!.onCloseAfterExistingSensorDetected()
            }
        } else if (isReadingDone) {
            if (callback != null) {
                callback!!.onCloseAfterReadingDone()
            }
        } else if (unableToFind) {
            if (callback != null) {
                callback!!.onUnableToFind()
            }
        } else { // cancelled
            if (callback != null) {
                callback!!.onCancel()
            }
        }
    }

    /**
     * Rewrites every localized label to its searching-state value. The CTA reads Cancel until
     * isReadingDone is set and Close after, so a refresh after a finished reading keeps Close.
     */
    fun setTextsDynamically(){
        val lc = UVPApp.appContext.languageContext!!

        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionHeader).text = lc.getString(R.string.looking_for_uvsense)
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionInfo).text = lc.getString(R.string.looking_uvsense_msg)
        view!!.findViewById<CustomFontTextView>(R.id.readingCompleteMessage).text = lc.getString(R.string.reading_complete_msg)

        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionUnableToFind).text = lc.getString(R.string.unable_to_find)
        view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionTryAnotherSensor).text  = lc.getString(R.string.try_another_sensor)

        if(!isReadingDone)
            view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionCTA).text = lc.getString(R.string.cancel)
        else
            view!!.findViewById<CustomFontTextView>(R.id.dialogUVSenseDetectionCTA).text = lc.getString(R.string.close)
    }
}
