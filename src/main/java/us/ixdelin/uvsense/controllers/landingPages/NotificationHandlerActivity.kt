/*
 * Receives notification taps and may store a pending notification dialog type and message from the
 * intent extras. It then either finishes itself when UVPApp.appLaunched is set, or forwards the
 * same intent to LandingActivity and finishes.
 */
package us.ixdelin.uvsense.controllers.landingPages

import android.os.Bundle

import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.tagReader.TagReadingBaseActivity
import us.ixdelin.uvsense.dialogs.FullScreenNotificationDialog
import us.ixdelin.uvsense.utils.getSunscreenReminder
import us.ixdelin.uvsense.utils.savePendingNotificationDialog
import us.ixdelin.uvsense.utils.savePendingNotificationDialogMessage

class NotificationHandlerActivity : TagReadingBaseActivity() {
    /**
     * Returns false, so this screen opts out of full-screen notifications.
     */
    override fun canShowFullScreenNotification(): Boolean {
        return false
    }

    override fun resetAllText() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //setting the content if it is a dialog only push notification which will be shown on the next activity based on the time
        setPendingNotificationDialog()

        if (UVPApp.appLaunched) {
            // No re-initialization. Close current activity to go back to the previous one.
            openLastActivity()
        } else {
            takeToSplash()
        }
    }

    private fun setPendingNotificationDialog() {
        val sunscreenReminder = getSunscreenReminder()
        val notificationType = intent?.getStringExtra("notification_dialog_open")
        if (notificationType != FullScreenNotificationDialog::class.java.canonicalName) {
            // Unless the extra names FullScreenNotificationDialog, nothing is saved when there is
            // no reminder, when its sunsetTimeStamp is already past, or when isUpCounter is set.
            if (sunscreenReminder == null || sunscreenReminder.sunsetTimeStamp < System.currentTimeMillis() || sunscreenReminder.isUpCounter)
                return
        }
        val notificationId = intent?.getIntExtra("notification_id", -1) ?: -1
        val notificationMessage = intent?.getStringExtra("notification_text") ?: ""
        // Both an id and a type are required, and a missing id reads as -1. A missing message
        // falls back to an empty string.
        if (notificationId != -1 && notificationType != null) {
            savePendingNotificationDialog(notificationType)
            savePendingNotificationDialogMessage(notificationMessage)
        }
    }

    private fun openLastActivity() {
        customFinish()
    }

    private fun takeToSplash() {
        // Reuses the incoming intent, so its extras travel on to LandingActivity.
        intent.setClass(this, LandingActivity::class.java)
        startActivity(intent)
        customFinish()
    }

    private fun customFinish() {
        finish()
        // Passing 0 and 0 turns off the exit animation of this screen.
        overridePendingTransition(0, 0)
    }
}
