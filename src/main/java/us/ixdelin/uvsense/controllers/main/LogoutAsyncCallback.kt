/*
 * Decides, on a background task, how logout proceeds: with zero unsynced items it posts
 * LogoutPerformCallback to the UI thread at once; otherwise it first starts a sync whose start,
 * progress, done and error stages each get a callback holding this object and the async context.
 */
package us.ixdelin.uvsense.controllers.main

import android.content.Context

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

import us.ixdelin.uvsense.apis.SyncUser

internal class LogoutAsyncCallback(
        val activity: HomeActivity,
        val onStart: LogoutTotalCountCallback,
        val onProgress: LogoutProgressCallback,
        val onDone: LogoutFinishCallback,
        val langContext: Context
) : (AnkoAsyncContext<HomeActivity>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<HomeActivity>) {
        if (SyncUser.getCurrentUnsyncCount() == 0) {
            asyncContext.uiThread(LogoutPerformCallback(this))
        } else {
            SyncUser.startSync(LogoutStartCallback(this, asyncContext), LogoutProgressUiCallback(this, asyncContext), LogoutDoneCallback(this, asyncContext), LogoutErrorCallback(this, asyncContext), false)
        }
    }

}
