/*
 * Shows a fixed dialog whose texts come from the app's languageContext. Tapping "Reapplied"
 * replaces the stored sunscreen reminder with a fresh one, sets its alarm and asks the home
 * screen's dashboard to redo its timer. Both buttons end in close(), which lets an optional owner
 * callback take over dismissal.
 */
package us.ixdelin.uvsense.views

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.Date
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.DialogFragmentClose
import us.ixdelin.uvsense.controllers.main.HomeActivity
import us.ixdelin.uvsense.dialogs.BaseDialogFragment
import us.ixdelin.uvsense.models.SunscreenReminder
import us.ixdelin.uvsense.receivers.ApplySunscreenAlarmReceiver
import us.ixdelin.uvsense.utils.getSunscreenReminder
import us.ixdelin.uvsense.utils.saveSunscreenReminder
import us.ixdelin.uvsense.utils.setAlarm

/**
 * Shown when the re-apply sunscreen notification is opened. "Reapplied" restarts the countdown
 * reminder from now with its saved interval and re-arms its alarm; close only dismisses.
 */
class ReApplySunscreenDialog : BaseDialogFragment() {
    /**
     * When set, this callback, not the dialog itself, closes the dialog.
     */
    private var onDismissCallback: DialogFragmentClose? = null

    init {
        // Back presses and outside taps do not dismiss the dialog, so it closes only through its
        // two buttons.
        isCancelable = false
    }

    fun setOnDismissCallback(callback: DialogFragmentClose) {
        onDismissCallback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.setBackgroundDrawableResource(R.color.black_transparent)
        }
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart, once the dialog's window exists, so the window spans the full width and
        // wraps its content's height.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_reapply_sunscreen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val lc = UVPApp.appContext.languageContext
        view.findViewById<CustomFontTextView>(R.id.tv_reapply_sunscreen_msg).text = lc.getString(R.string.re_apply_sunscreen_notification_msg)
        view.findViewById<CustomFontButton>(R.id.btn_reapplied_sunscreen).apply {
            text = lc.getString(R.string.reapplied_sunscreen)
            setOnClickListener {
                // With no saved reminder, nothing is saved or scheduled, but the dialog still
                // closes.
                getSunscreenReminder()?.let {
                    // The new reminder starts at the current time and keeps the old reminder's
                    // interval.
                    val reminder = SunscreenReminder(Date().time, false, it.reminderInterval)
                    saveSunscreenReminder(reminder)
                    // The alarm uses the trigger time of the reminder just saved. The dashboard
                    // timer is redone only when the host is a HomeActivity.
                    setAlarm(reminder.notificationTriggerTime, ApplySunscreenAlarmReceiver::class.java, it.reminderInterval.toLong())
                    (activity as? HomeActivity)?.dashboardFragment?.setupSunscreenTimer()
                }
                close()
            }
        }
        view.findViewById<CustomFontTextView>(R.id.tv_reapply_sunscreen_close).apply {
            text = lc.getString(R.string.close)
            setOnClickListener { close() }
        }
    }

    private fun close() {
        // Without a callback, dismissAllowingStateLoss is used, so a tap after the state is saved
        // does not throw.
        if (onDismissCallback != null) onDismissCallback!!.closeDialog(this)
        else dismissAllowingStateLoss()
    }
}
