/*
 * Closes the loader, then has the activity carry out the logout.
 */
package us.ixdelin.uvsense.controllers.main

internal class LogoutFinishCallback(
    private val activity: HomeActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.hideLoader()
        activity.performLogout()
    }
}
