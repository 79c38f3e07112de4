/*
 * Shows a dialog where the user picks a sunscreen reminder interval in hours and minutes on a
 * CustomTimePicker, and reports the choice through a CallBack. onViewCreated fills the picker from
 * the stored reminder and wires the buttons. The confirm button sends the picked total in minutes.
 * onResume sizes the window to the screen minus two dimension margins. The host must call
 * setCallBack before a button is tapped, or taps reach no one.
 */
package us.ixdelin.uvsense.views

import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.jetbrains.anko.windowManager
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.dialogs.BaseDialogFragment
import us.ixdelin.uvsense.utils.getSunscreenReminder
import kotlin.math.roundToInt

class SunscreenReminderDialog : BaseDialogFragment() {
    /**
     * Receives the dialog's result. The click handlers here do not dismiss the dialog themselves.
     */
    interface CallBack {
        /**
         * The value is hour * 60 + minute, so 1 h 25 min arrives as 85.
         */
        fun onPositiveBtnClicked(reminderIntervalMinutes: Int)
        fun onNegativeBtnClicked()
    }

    private var callBack: CallBack? = null

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window.setBackgroundDrawableResource(R.color.black_transparent)
        setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim)
        // Back presses and outside taps do not close the dialog, so the user leaves through the
        // buttons' callbacks.
        isCancelable = false
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_sunscreen_reminder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setListeners()
    }


    /**
     * Resizes the window each time the dialog resumes, when the dialog and its window exist.
     */
    override fun onResume() {
        super.onResume()
        setupLayout()
    }

    private fun setupView() {
        val sunscreenReminder = getSunscreenReminder()
        val reminderInterval = sunscreenReminder?.reminderInterval
        // A missing reminder or a stored 0 becomes 40 minutes, shown as 0 h 40 min. A stored 135
        // shows as 2 h 15 min.
        val sunscreenReminderTime = (if (reminderInterval == null || reminderInterval == 0) 40 else reminderInterval)

        val hour = sunscreenReminderTime / 60
        val minutes = sunscreenReminderTime % 60
        requireView().findViewById<CustomTimePicker>(R.id.sunscreen_reminder_time_selector)?.hour = hour
        requireView().findViewById<CustomTimePicker>(R.id.sunscreen_reminder_time_selector)?.minute = minutes
    }

    private fun setListeners() {
        requireView().findViewById<CustomFontButton>(R.id.sunscreen_reminder_positive_cta)?.setOnClickListener {
            // The picker is read at tap time, and a missing picker counts as 0.
            val hour = requireView().findViewById<CustomTimePicker>(R.id.sunscreen_reminder_time_selector)?.hour ?: 0
            val minutes = requireView().findViewById<CustomTimePicker>(R.id.sunscreen_reminder_time_selector)?.minute ?: 0
            callBack?.onPositiveBtnClicked((hour * 60) + minutes)
        }

        requireView().findViewById<CustomFontTextView>(R.id.sunscreen_reminder_negative_cta)?.setOnClickListener {
            callBack?.onNegativeBtnClicked()
        }

        // A zero interval is not allowed, so fall back to one minute
        requireView().findViewById<CustomTimePicker>(R.id.sunscreen_reminder_time_selector)?.onTimeChangeListener = { view, hour, minutes ->
            if (hour == 0 && minutes == 0) {
                // Forcing 0:01 makes one minute the smallest interval the picker can report.
                view.hour = 0
                view.minute = 1
            }
        }
    }

    private fun setupLayout() {
        var dm = DisplayMetrics()
        // The application context's default display gives the full screen size in pixels.
        UVPApp.appContext.windowManager.defaultDisplay.getMetrics(dm)
        val dialog = dialog
        // Throws if the fragment has no dialog when resumed.
        val window = dialog!!.window
        // Without a context both reductions are 0 and the window takes the whole screen.
        // Otherwise, if this dimension resolves to 92 px, a 1080 px wide screen gives 988 px.
        val reducePx = context?.resources?.getDimension(R.dimen._35dp)?.roundToInt() ?: 0
        val reducePy = context?.resources?.getDimension(R.dimen._150dp)?.roundToInt() ?: 0
        window!!.setLayout(dm.widthPixels - reducePx, dm.heightPixels - reducePy)
    }
}
