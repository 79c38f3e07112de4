package us.ixdelin.uvsense.controllers.main

/**
 * <h1>DashboardFragmentSetupUiThread</h1>
 * sets up the DashBoard fragment for today on the ui thread
 *
 * <h2>After</h2>
 * Call setupForToday in Dashboard fragment
 * Toggle visibility of components
 * Notify the home activity that rendering finished
 *
 */

internal class DashboardFragmentSetupUiThread(private val fragment: DashboardFragment): Function1<DashboardFragment, Unit>  {


    /**
     * DashboardFragment UI threading for refreshing the
     * DashboardFragment ui
     *
     */

    @Suppress("DEPRECATION")
    override fun invoke(it: DashboardFragment) {
        if (fragment.isAdded) {
            val context = fragment.activity
            val activity = fragment.activity
            // While the data was loading, the fragment may have been removed or its activity
            // finished. Setup runs only when all of these checks pass.
            if (fragment.isAdded &&
                !fragment.isDetached &&
                !fragment.isRemoving &&
                context != null &&
                !context.isFinishing &&
                activity != null &&
                !activity.isDestroyed
            ) {
                // todayData is set by DashboardFragmentSetupAsync before this step is posted. If
                // it is null, this throws.
                fragment.setupForToday(fragment.todayData!!)
                fragment.toggleVisibility()
            }
        }
        // This runs even when setup was skipped, so the home activity is always told that
        // rendering ended.
        fragment.homeActivityInterface?.renderFinished()
    }
}
