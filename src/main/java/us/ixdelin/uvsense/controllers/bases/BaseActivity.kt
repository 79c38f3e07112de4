/*
 * Base activity that applies the chosen locale and layout direction, and redraws its text when a
 * local language-change broadcast arrives. It also shows dialogs one at a time. openDialog puts a
 * dialog in the single currentDialogShown slot if that slot is free, and otherwise adds it,
 * without duplicates, to a first-in-first-out list. A pending notification is turned into a dialog
 * on resume, or right away through the static currentActivity reference by
 * tryShowingFullScreenDialog. onDialogDetach frees the slot and shows the head of the list, and
 * closeDialog removes a dismissed dialog from the list.
 */
package us.ixdelin.uvsense.controllers.bases

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.LocalBroadcastManager
import java.lang.ref.WeakReference
import us.ixdelin.uvsense.controllers.landingPages.LandingActivity
import us.ixdelin.uvsense.dialogs.FullScreenNotificationDialog
import us.ixdelin.uvsense.utils.LocaleManager
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.getPendingNotificationDialog
import us.ixdelin.uvsense.utils.getPendingNotificationDialogMessage
import us.ixdelin.uvsense.utils.savePendingNotificationDialog
import us.ixdelin.uvsense.utils.savePendingNotificationDialogMessage
import us.ixdelin.uvsense.views.LoadingDialog
import us.ixdelin.uvsense.views.ReApplySunscreenDialog

abstract class BaseActivity : FragmentActivity(), DialogFragmentClose {

    /**
     * The one dialog opened by openDialog and not yet released by onDialogDetach; while it is set,
     * further dialogs are queued.
     */
    private var currentDialogShown: DialogFragment? = null
    /**
     * Set true in onStart and false in onStop; decides whether a pending notification opens now or
     * waits in the queue.
     */
    private var isActivityVisible: Boolean = false

    /**
     * Waiting dialogs in arrival order; the head stays in the list while it is shown and leaves
     * only through closeDialog.
     */
    private val notificationToBeShown = ArrayList<DialogFragment>()

    private val languageChangeBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "LANGUAGE_CHANGE_BROADCAST" -> {
                    // Lets each subclass redraw its strings in the new language without
                    // restarting.
                    this@BaseActivity.resetAllText()
                }
            }

        }
    }


    override fun attachBaseContext(base: Context) {
        // Wrapping the base context makes resources resolve against the locale chosen in
        // LocaleManager.
        super.attachBaseContext(LocaleManager.getUpdatedContextBasedOnSelectedLocale(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        updateLayoutDirection()

        //setting receiver for any field, which needs to get reset on language change
        val intentFilter = IntentFilter()
        intentFilter.addAction("LANGUAGE_CHANGE_BROADCAST")
        // Registered here and unregistered in onDestroy, so the receiver lasts for the whole
        // activity instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(languageChangeBroadcastReceiver, intentFilter)
    }

    override fun onStop() {
        super.onStop()
        isActivityVisible = false
    }

    override fun onStart() {
        super.onStart()
        isActivityVisible = true
    }

    override fun onResume() {
        super.onResume()
        // The BaseActivity that resumed last becomes the target of tryShowingFullScreenDialog; the
        // weak reference does not keep a destroyed activity alive.
        currentActivity = WeakReference(this)
        this.checkAndOpenNotificationDialog()
    }

    /**
     * The defaults read the stored pending notification, so the call from onResume shows what
     * arrived while the app was away; tryShowingFullScreenDialog passes its own values instead.
     */
    private fun checkAndOpenNotificationDialog(
        dialogClassName: String? = getPendingNotificationDialog(),
        message: String? = getPendingNotificationDialogMessage()
    ) {

        // Nothing is shown on LandingActivity, and its pending notification stays stored for the
        // next activity that resumes.
        if (this !is LandingActivity) {

            if (!dialogClassName.isNullOrBlank()) {    // To make sure that only one notification dialog open on resume of the base activity
                val fullScreenNotificationDialog = FullScreenNotificationDialog::class.java.canonicalName
                var dialogToBeShown: DialogFragment? = null

                // The stored value is a canonical class name; any other name produces no dialog
                // but is still cleared below.
                when (dialogClassName) {
                    fullScreenNotificationDialog -> {
                        val notificationDialog = FullScreenNotificationDialog()
                        // A null message becomes an empty string.
                        notificationDialog.message = message.orEmpty()
                        notificationDialog.dialogFragmentClose = this
                        dialogToBeShown = notificationDialog
                    }

                    ReApplySunscreenDialog::class.java.canonicalName -> {
                        val dialog = ReApplySunscreenDialog()
                        dialog.setOnDismissCallback(this)
                        dialogToBeShown = dialog
                    }
                }

                dialogToBeShown?.let {
                    if (isActivityVisible) {
                        openDialog(it)
                    } else {
                        addDialogToQueue(it)
                    }
                }

                // Clearing after every attempt means a stored notification is handled at most
                // once, whether it was opened or queued.
                savePendingNotificationDialog(null)
                savePendingNotificationDialogMessage("")

            } else {
                // With nothing pending, a dialog left in the queue, for example one added while
                // the activity was stopped, gets its turn.
                checkAndOpenDialogFromQueue()
            }
        }
    }


    /**
     * Rejects a dialog that repeats the one on screen or one already waiting. Example: with a
     * FullScreenNotificationDialog saying "A" queued, a second one saying "A" is dropped, while
     * one saying "B" is appended.
     */
    private fun addDialogToQueue(dialogToAdd: DialogFragment) {
        //This condition checking if the current dialog is same kind of dialog as we are adding
        var shouldAddDialog = true
        val applySunscreenDialog = dialogToAdd is ReApplySunscreenDialog
        val messageToBeShown = (dialogToAdd as? FullScreenNotificationDialog)?.message
        val currentDialogMessage = (currentDialogShown as? FullScreenNotificationDialog)?.message

        //checking from current dialog message queue
        if (applySunscreenDialog && currentDialogShown is ReApplySunscreenDialog)
            shouldAddDialog = false
        else if (currentDialogMessage != null && messageToBeShown == currentDialogMessage)
            shouldAddDialog = false

        if (shouldAddDialog) {
            //checking from current dialog queue
            for (nextDialogInQueue in notificationToBeShown) {

                // A queued ReApplySunscreenDialog, a full-screen dialog with the same message, or
                // an entry equal to this one blocks the add, and the loop stops at the first
                // match.
                shouldAddDialog = (!(applySunscreenDialog && nextDialogInQueue is ReApplySunscreenDialog)) &&
                        (!(messageToBeShown != null && nextDialogInQueue is FullScreenNotificationDialog && messageToBeShown == nextDialogInQueue.message)) &&
                        (dialogToAdd != nextDialogInQueue)

                if (!shouldAddDialog)
                    break
            }
        }
        if (shouldAddDialog)
            notificationToBeShown.add(dialogToAdd)
    }

    private fun checkAndOpenDialogFromQueue() {
        if (notificationToBeShown.isNotEmpty()) {
            // The head is opened but not removed. If another dialog still holds the slot,
            // openDialog passes it to addDialogToQueue, which finds it already queued and leaves
            // the list unchanged.
            openDialog(notificationToBeShown[0])
        }
    }


    fun openDialog(dialog: DialogFragment) {
        // While the activity is finishing or destroyed, the dialog is dropped, neither shown nor
        // queued.
        if (isInLegalState())
            if (currentDialogShown != null)
                addDialogToQueue(dialog)
            else {
                currentDialogShown = dialog
                val transaction = this@BaseActivity.supportFragmentManager.beginTransaction()
                dialog.show(transaction, dialog.javaClass.name)
            }
    }

    /**
     * Dismisses even after state is saved and drops the dialog from the queue; currentDialogShown
     * is left for onDialogDetach to clear.
     */
    override fun closeDialog(dialog: DialogFragment?) {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss()
            notificationToBeShown.remove(dialog)
        }
    }

    /**
     * Frees the single slot and opens the next queued dialog, so dialogs appear one after another.
     */
    fun onDialogDetach() {
        currentDialogShown = null
        checkAndOpenDialogFromQueue()
    }

    /**
     * Returns null and opens nothing when the activity is finishing or destroyed; otherwise
     * returns the dialog so the caller can close it.
     */
    open fun openLoadingDialog(loadingMsg: String, shouldShowCloseButton: Boolean, onClose: (() -> Unit)? = null): BaseDialog? {
        if (isInLegalState()) {
            val dialog = LoadingDialog.newInstance(loadingMsg, shouldShowCloseButton)
            dialog.setOnClose {
                // closeDialog dismisses the dialog and removes it from the queue before the
                // caller's own callback runs.
                this@BaseActivity.closeDialog(dialog)
                //passing our callback to callee
                onClose?.invoke()
            }
            // Back presses and outside taps do not cancel this dialog.
            dialog.isCancelable = false
            openDialog(dialog)
            return dialog
        }
        return null
    }

    fun isInLegalState(): Boolean {
        return !this.isFinishing && !this.isDestroyed
    }

    private fun updateLayoutDirection() {
        val currConfig = resources.configuration
        // Sets this activity's layout direction from the current locale, for example right-to-left
        // for such languages.
        currConfig.setLayoutDirection(LocaleManager.currentLocale)
        resources.updateConfiguration(currConfig, resources.displayMetrics)
    }


    companion object {
        /**
         * Written in onResume; it may point to an activity that is no longer visible or has
         * already been collected.
         */
        var currentActivity: WeakReference<BaseActivity>? = null

        /**
         * Returns true only when the last resumed activity still exists, allows full-screen
         * notifications, is started and is neither finishing nor destroyed. The dialog is then
         * opened directly or queued behind the current one. Otherwise, or on any exception, the
         * method returns false and shows nothing.
         */
        fun tryShowingFullScreenDialog(
            dialogClassName: String?,
            message: String
        ): Boolean {

            try {
                // run is called on a nullable receiver, so the null-safe check inside covers a
                // cleared or never-set reference.
                currentActivity?.get().run {
                    if (this?.canShowFullScreenNotification() == true &&
                        this.isActivityVisible &&
                        this.isInLegalState()
                    ) {
                        this.checkAndOpenNotificationDialog(dialogClassName, message)
                        return true
                    }
                }
            } catch (e: Exception) {
                Log.e("fullScreenNotification", "tryShowingFullScreenNotification", e)
            }
            return false
        }
    }


    abstract fun canShowFullScreenNotification(): Boolean

    abstract fun resetAllText()

    override fun onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(languageChangeBroadcastReceiver)
        super.onDestroy()
    }
}
