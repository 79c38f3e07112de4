/*
 * Passes the start of a sync, with its total item count, to the logout flow by running onStart on
 * the UI thread.
 */
package us.ixdelin.uvsense.controllers.main

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class LogoutStartCallback(
    private val action: LogoutAsyncCallback,
    private val context: AnkoAsyncContext<HomeActivity>
) : Function1<Int, Unit> {
    override fun invoke(totalCount: Int) {
        context.run {
            uiThread {
                action.onStart(totalCount)
            }
        }
    }
}
