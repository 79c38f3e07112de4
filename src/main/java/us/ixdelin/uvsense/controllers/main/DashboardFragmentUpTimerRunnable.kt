package us.ixdelin.uvsense.controllers.main

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.views.SunscreenTimerCardView

/**
 *
 * internal class for DashBoard fragment
 * updates the ui of the application with the time elapsed since the sunscreen timer started
 */
internal class DashboardFragmentUpTimerRunnable (private val task: DashboardFragment.TimeDisplayUpTimerTask) : Runnable{


    /**
     * Updating the ui of the application
     *
     *
     */
    @Suppress("DEPRECATION")
    override fun run() {
        // This is the elapsed time in whole seconds; for example, 125000 ms gives 125.
        val tds = (System.currentTimeMillis() - task.startTimeStamp)/1000

        // A negative value means startTimeStamp is later than now. Instead of showing negative
        // time, the task is cancelled and the timer is rebuilt.
        if (tds >= 0) {
            val timerString = task.fragment.getDisplayTimeFromTimeDifference(tds)
            val sunscreenTimer: SunscreenTimerCardView? = task.fragment.view?.findViewById(R.id.sunscreen_time_exposure)
      sunscreenTimer?.updateTimer(timerString)
        } else {
            task.cancel()
            task.fragment.setupSunscreenTimer()
        }
    }

}
