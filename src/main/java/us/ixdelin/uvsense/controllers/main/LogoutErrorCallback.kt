/*
 * Handles a sync that fails during logout: on the UI thread it hides the loader and shows a dialog
 * that offers a retry. The first button lambda only hides the loader. The second starts a new sync
 * in the background. Each of that sync's start, progress, done and error callbacks is sent back to
 * the same LogoutAsyncCallback on the UI thread.
 */
package us.ixdelin.uvsense.controllers.main

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.apis.SyncUser

internal class LogoutErrorCallback(
    private val action: LogoutAsyncCallback,
    private val context: AnkoAsyncContext<HomeActivity>
) : Function1<String, Unit> {
    /**
     * The error message is not shown; the dialog text comes from fixed string resources.
     */
    override fun invoke(errorMsg: String) {
        context.run {
            uiThread {
                action.activity.hideLoader()
                action.activity.showDialog(
                    action.langContext.getString(R.string.unable_to_sync_msg),
                    action.langContext.getString(R.string.unable_to_sync_title),
                    action.langContext.getString(R.string.no),
                    action.langContext.getString(R.string.yes),
                    {
                        // This lambda never calls onDone, so the logout flow stops here.
                        action.activity.hideLoader()
                    },
                    {
                        // Retry the sync; whether it succeeds or fails, the logout then goes on
                        context.doAsync {
                            SyncUser.startSync(
                                { totalCount ->
                                    uiThread {
                                        action.onStart(totalCount)
                                    }
                                },
                                { doneCount, totalCount ->
                                    uiThread {
                                        action.onProgress(doneCount, totalCount)
                                    }
                                },
                                { doneCount, totalCount ->
                                    uiThread {
                                        // The counts are dropped; completion is reported in the
                                        // same way as the error below.
                                        action.onDone()
                                    }
                                },
                                {
                                    // A second failure does not reopen the dialog; it also ends in
                                    // onDone.
                                    uiThread {
                                        action.onDone()
                                    }
                                },
                                false
                            )
                        }
                    }
                )
            }
        }
    }
}
