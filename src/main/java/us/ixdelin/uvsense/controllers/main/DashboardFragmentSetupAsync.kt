package us.ixdelin.uvsense.controllers.main

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import us.ixdelin.uvsense.models.DayData

/**
 *
 * <h1>DashboardFragmentSetupAsync</h1>
 * DashboardFragment UI threading for refreshing the
 * DashboardFragment ui
 *
 *
 */
internal class DashboardFragmentSetupAsync(private val fragment: DashboardFragment): Function1<AnkoAsyncContext<DashboardFragment>, Unit>{
    /**
     *
     * Loads today's data in the background, then updates the fragment on the ui thread
     *
     */

    @Suppress("DEPRECATION")
    override fun invoke(ac: AnkoAsyncContext<DashboardFragment>) {
        // This runs off the ui thread. todayData must be stored before the ui step is posted,
        // because that step reads it with !!.
        fragment.todayData = DayData.TODAY
        ac.uiThread(DashboardFragmentSetupUiThread(fragment))
    }

}
