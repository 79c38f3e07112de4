/*
 * Runs while an activity is in progress. While PerformedActivity.current is set, each firing for a
 * logged-in user checks the ongoing-activity notification and re-arms itself after the configured
 * reminder interval. The chain ends once no activity is current or the user is logged out.
 */
package us.ixdelin.uvsense.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.models.NotificationTrigger
import us.ixdelin.uvsense.models.PerformedActivity
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.checkAndTriggerNotification
import us.ixdelin.uvsense.utils.isUserLoggedIn
import us.ixdelin.uvsense.utils.setAlarm
import us.ixdelin.uvsense.utils.getSunScreenReminderInterval

class SunscreenDuringActivityAlarmReceiver: BroadcastReceiver() {


    override fun onReceive(context: Context?, intent: Intent?) {
        if (!isUserLoggedIn()){
            return
        }
        //validate current activity
        PerformedActivity.current?.let {
            val ctx = UVPApp.appContext
            Log.e("SunscreenAlarm", "Going to trigger notification")
            checkAndTriggerNotification(ctx, NotificationTrigger.ACTIVITY_ONGOING)
            val interval = getSunScreenReminderInterval()
            // A zero or negative interval stops the repeat after this firing. The interval is
            // added directly to epoch milliseconds, so it is taken here as milliseconds.
            if(interval > 0) {
                setAlarm(System.currentTimeMillis() + interval, SunscreenDuringActivityAlarmReceiver::class.java)
            }
        }
    }
}
