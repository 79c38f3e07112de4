/*
 * Handles a tap on the sunscreen card by logging an analytics event and checking the cached
 * sunrise and sunset times. Outside daylight it shows a warning whose OK button rebuilds the
 * fragment's sunscreen timer; during daylight it opens the fragment's reminder dialog instead.
 */
package us.ixdelin.uvsense.controllers.main

import android.app.AlertDialog
import android.view.View
import java.util.Date
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.analytics.Action
import us.ixdelin.uvsense.analytics.Category
import us.ixdelin.uvsense.analytics.tagEvent
import us.ixdelin.uvsense.extensions.isAfterSunset
import us.ixdelin.uvsense.extensions.isBeforeSunrise
import us.ixdelin.uvsense.models.Conditions
import us.ixdelin.uvsense.models.LocationData

/**
 *
 * <h1>DashboardFragmentSunscreenClickListener</h1>
 * Sunscreen click on the app
 *  check for the sunscreen screen timer.
 *
 */
internal class DashboardFragmentSunscreenClickListener(private val fragment: DashboardFragment):View.OnClickListener{

    /**
     * sunscreen call back
     * warns after sunset or before sunrise, otherwise opens the sunscreen reminder dialog
     *
     * @param view
     */
    override fun onClick(view:View) {
    tagEvent(Category.SUN_SCREEN_PROTECTION_BOARD, Action.SELECT, "customize sunscreen reminder")
    // When no conditions are cached, both times are null, and the extension functions then decide
    // whether it counts as night.
    val conditions: Conditions? = LocationData.cachedCondtions
    val sunriseTime = conditions?.sunriseTime
    val sunsetTime = conditions?.sunsetTime
    if (Date().isAfterSunset(sunsetTime) || Date().isBeforeSunrise(sunriseTime)) {
      // Because the dialog is not cancelable, back or outside taps leave it open, so OK is the
      // only exit and it reruns setupSunscreenTimer.
      AlertDialog.Builder(fragment.getActivity())
          .setMessage(fragment.getActivity()?.getString(R.string.after_sunset_reminder_warning_text))
          .setPositiveButton(fragment.getActivity()?.getString(R.string.ok)) { _, _ -> fragment.setupSunscreenTimer() }
          .setCancelable(false)
          .show()
    } else {
      fragment.openSetSunscreenReminderDialog()
    }
    }
}
