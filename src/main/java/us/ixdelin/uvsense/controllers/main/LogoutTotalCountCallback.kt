/*
 * Opens the loader with the sync message for zero of totalCount items done.
 */
package us.ixdelin.uvsense.controllers.main

internal class LogoutTotalCountCallback(
    private val activity: HomeActivity
) : Function1<Int, Unit> {
    override fun invoke(totalCount: Int) {
        activity.showLoader(
            activity.getSyncLoadingDialogMsg(
                0,
                totalCount
            )
        )
    }
}
