package us.ixdelin.uvsense.controllers.main

import android.content.Context

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

import us.ixdelin.uvsense.apis.SyncUser

internal class LogoutAsyncCallback(
        val activity: HomeActivity,
        val onStart: LogoutStartCallback,
        val onProgress: LogoutProgressCallback,
        val onDone: LogoutDoneCallback,
        val langContext: Context
) : (AnkoAsyncContext<HomeActivity>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<HomeActivity>) {
        // With nothing left unsynced, logout goes straight to the UI thread. Otherwise pending
        // records are synced first, and the four actions receive start, progress, done and
        // failure.
        if (SyncUser.currentUnsyncCount == 0) {
            asyncContext.uiThread(LogoutUiThreadAction(this))
        } else {
            SyncUser.startSync(LogoutSyncStartedAction(this, asyncContext), LogoutSyncProgressAction(this, asyncContext), LogoutSyncDoneAction(this, asyncContext), LogoutSyncFailedAction(this, asyncContext), false)
        }
    }

}
