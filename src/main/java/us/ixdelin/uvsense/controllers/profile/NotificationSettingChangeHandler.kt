/*
 * Handles a tap on a notification setting: flips its enabled flag, runs the side effect for that
 * setting on the fragment, then redraws the list. Recurring and environmental settings delete
 * their notifications and save the new flag on the user; allow-notification deletes all
 * notifications and opens system settings.
 */
package us.ixdelin.uvsense.controllers.profile

import android.support.v7.widget.RecyclerView
import com.vicpin.krealmextensions.save
import us.ixdelin.uvsense.viewHelpers.NotificationSettings

class NotificationSettingChangeHandler(private val recyclerView: RecyclerView, private val fragment: ProfileFragment) : (NotificationSettings) -> Unit {
    override fun invoke(notificationSettings: NotificationSettings) {
        // Tapping an enabled setting gives false, a disabled one gives true.
        val isEnableStatus = !notificationSettings.isEnabled

        notificationSettings.isEnabled = isEnableStatus

        when (notificationSettings) {
            //Recurring: delete all recurring notifications and save the new state
            NotificationSettings.RECURRING -> {

                fragment.deleteRecurringNotifications()
                fragment.user.isRecurringNotificationEnabled = isEnableStatus
                fragment.user.save()
            }

        //Environmental: delete all environmental notifications and save the new state
            NotificationSettings.ENVIRONMENTAL -> {

                fragment.deleteEnvironmentalNotifications()

                fragment.user.isEnvironmentalNotificationEnabled = isEnableStatus
                fragment.user.save()
            }

            NotificationSettings.ALLOW_NOTIFICATION -> {
                //Delete all notifications and open system settings
                fragment.deleteAllNotifications()

                fragment.callback?.openSettings()

            }

            else -> {
            }
        }

        // Every branch, including settings with no side effect, ends here so the list shows the
        // flipped flag.
        recyclerView.adapter?.notifyDataSetChanged()

    }
}
