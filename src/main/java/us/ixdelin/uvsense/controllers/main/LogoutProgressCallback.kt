/*
 * Turns the done and total counts into the sync loading message and publishes it as progress on
 * the activity.
 */
package us.ixdelin.uvsense.controllers.main

internal class LogoutProgressCallback(
    private val activity: HomeActivity
) : Function2<Int, Int, Unit> {
    override fun invoke(doneCount: Int, totalCount: Int) {
        activity.publishProgress(
            activity.getSyncLoadingDialogMsg(
                doneCount,
                totalCount
            )
        )
    }
}
