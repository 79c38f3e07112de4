/*
 * Tells the home activity on the UI thread that rendering is done, doing nothing when no home
 * activity interface is set.
 */
package us.ixdelin.uvsense.controllers.profile

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class RenderFinishedTask(private val fragment: ProfileFragment) : (AnkoAsyncContext<ProfileFragment>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<ProfileFragment>) {
        context.uiThread { fragment.homeActivityInterface?.renderFinished() }
    }
}
