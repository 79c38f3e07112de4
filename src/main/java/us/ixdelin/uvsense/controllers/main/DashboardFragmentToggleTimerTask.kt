package us.ixdelin.uvsense.controllers.main

import java.util.TimerTask

/**
 * <h1>DashboardFragmentToggleTimerTask</h1>
 * class contains method to handle fragment timer task
 *
 */
class DashboardFragmentToggleTimerTask (private val fragment: DashboardFragment): TimerTask(){
    /**
     * change mode of the applications
     * Cancel toggle timer and update the layout on mode change
     *
     */
    @Suppress("DEPRECATION")
    override fun run() {
        var refresh = false
        // This runs on the Timer thread, so the mode is switched here and the layout work is
        // posted to the ui thread.
        if (fragment.selectedMode === DashboardFragment.Mode.PROTECTION) {
          fragment.selectedMode = DashboardFragment.Mode.EXPOSURE
          refresh = true
        }
        // With no activity, the layout update and the timer cancel are skipped.
        fragment.activity?.runOnUiThread(Runnable {
          // refresh is true only if the mode was PROTECTION, so in EXPOSURE the toggle timer is
          // never cancelled here.
          if (!fragment.isDetached && refresh) {
            fragment.selectedMode = DashboardFragment.Mode.EXPOSURE
            fragment.updateLayoutOnModeChange()
            fragment.cancelToggleTimer()
          }
        })
    }
}
