/*
 * Hands the end of a sync on to the logout flow: both counts are dropped, and onDone runs on the
 * UI thread of the given async context.
 */
package us.ixdelin.uvsense.controllers.main

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class LogoutDoneCallback(
    private val action: LogoutAsyncCallback,
    private val context: AnkoAsyncContext<HomeActivity>
) : Function2<Int, Int, Unit> {
    override fun invoke(doneCount: Int, totalCount: Int) {
        context.run {
            uiThread {
                action.onDone()
            }
        }
    }
}
