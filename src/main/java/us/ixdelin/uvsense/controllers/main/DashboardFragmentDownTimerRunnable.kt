package us.ixdelin.uvsense.controllers.main

import java.util.Date
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.models.SunscreenReminder
import us.ixdelin.uvsense.receivers.ApplySunscreenAlarmReceiver
import us.ixdelin.uvsense.utils.saveSunscreenReminder
import us.ixdelin.uvsense.utils.switchOffAlarm
import us.ixdelin.uvsense.views.SunscreenTimerCardView

/**
 * <h1>DashboardFragmentDownTimerRunnable</h1>
 * takes care of switching of sunscreen alarm etc
 * and updates the ui in DashboardFragment when countdown for the alarm time is triggered
 *
 */

internal class DashboardFragmentDownTimerRunnable (private val task: DashboardFragment.TimeDisplayDownTimerTask) : Runnable{

    /**
     * Updates the ui in DashboardFragment when countdown for the alarm time is triggered
     *
     */
    @Suppress("DEPRECATION")
    override fun run() {
        //Terminate the timer when appropriate
    val current = Date().time
    // The cut-off is checked before the timer end, so once both have passed the alarm is switched
    // off and the reminder is saved as finished (true). A null cutOffTime throws here.
    if (current >= (task.cutOffTime)!!) {
      switchOffAlarm(ApplySunscreenAlarmReceiver::class.java)
      saveSunscreenReminder(SunscreenReminder(task.cutOffTime, true))
      task.fragment.setupSunscreenTimer()
    } else if (current >= (task.timerEndTime)!!) {
      // The timer end has passed, so the next reminder starts at timerEndTime with the same
      // interval and is not finished. setupSunscreenTimer then rebuilds the countdown.
      saveSunscreenReminder(SunscreenReminder(task.timerEndTime, false, task.intervalDuration))
      task.fragment.setupSunscreenTimer()
    } else {
        //Update the timer
        val tds = (task.timerEndTime - current)/1000
        // The remaining time is in whole seconds; for example, 90500 ms left gives 90.
        val timerString = task.fragment.getDisplayTimeFromTimeDifference(tds)
      // Both cards show the same remaining time, and a card missing from the layout is skipped.
      val sunscreenTime: SunscreenTimerCardView? = task.fragment.view?.findViewById(R.id.sunscreen_time_protection)
      sunscreenTime?.updateTimer(timerString)
      val sunscreenTimeExposure: SunscreenTimerCardView? = task.fragment.view?.findViewById(R.id.sunscreen_time_exposure)
      sunscreenTimeExposure?.updateTimer(timerString)
    }

    }
}
