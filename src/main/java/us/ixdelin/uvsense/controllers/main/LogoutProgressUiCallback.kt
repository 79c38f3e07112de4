/*
 * Passes sync progress from the background to the logout flow by running onProgress with the same
 * done and total counts on the UI thread.
 */
package us.ixdelin.uvsense.controllers.main

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class LogoutProgressUiCallback(
    private val action: LogoutAsyncCallback,
    private val context: AnkoAsyncContext<HomeActivity>
) : Function2<Int, Int, Unit> {
    override fun invoke(doneCount: Int, totalCount: Int) {
        context.run {
            uiThread {
                action.onProgress(doneCount, totalCount)
            }
        }
    }
}
