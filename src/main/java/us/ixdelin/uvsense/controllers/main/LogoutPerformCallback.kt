/*
 * Logs out through the action's activity and ignores the activity passed as the argument.
 */
package us.ixdelin.uvsense.controllers.main

internal class LogoutPerformCallback(
    private val action: LogoutAsyncCallback
) : Function1<HomeActivity, Unit> {
    override fun invoke(it: HomeActivity) {
        action.activity.performLogout()
    }
}
