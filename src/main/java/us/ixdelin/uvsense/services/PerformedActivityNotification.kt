/*
 * Builds the ongoing notification shown while an activity is recorded, filling a custom layout
 * with the name, timer, stats and paused state of PerformedActivity.current. Tapping the body
 * opens UserActivityActivity, and stop opens HomeActivity with a STOP extra. Pause and play send
 * USER_ACTION broadcasts carrying a UserAction, which the tracking service's receiver handles.
 * Each action uses its own request code, so its PendingIntent stays distinct. getChannel supplies
 * the channel id and creates the channel on Android O and later.
 */
package us.ixdelin.uvsense.services

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.view.View
import android.widget.RemoteViews
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.controllers.main.HomeActivity
import us.ixdelin.uvsense.controllers.userActivities.UserActivityActivity
import us.ixdelin.uvsense.models.PerformedActivity

/**
 * A helper class to create the PerformedActivity notification
 */
class PerformedActivityNotification {
    companion object {
        var isShowing = false
        /**
         * The same id is used on every refresh, so each new build replaces the single
         * notification.
         */
        const val NOTIFICATION_ID = 48
        /**
         * This extra key is shared with the tracking service's receiver, which reads the
         * UserAction from it.
         */
        const val USER_ACTION_TYPE_KEY = "user_action_type"

        /**
         * Create the notification that will be used while an user activity is running
         *
         * @return the notification
         */
        fun get(context: Context) : Notification {
            // Intent when tapping on notification
            val notificationIntent = Intent(context, UserActivityActivity::class.java)
            val notificationPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0)

            // Action intents
            val stopIntent = Intent(context,HomeActivity::class.java).putExtra(USER_ACTION_TYPE_KEY, UserAction.STOP)
            // The pause and play intents name only an action and no component, so they reach
            // whichever receiver is registered for USER_ACTION.
            val pauseIntent = Intent(ActivityTrackingAction.USER_ACTION.value).putExtra(USER_ACTION_TYPE_KEY, UserAction.PAUSE)
            val playIntent = Intent(ActivityTrackingAction.USER_ACTION.value).putExtra(USER_ACTION_TYPE_KEY, UserAction.PLAY)


            // The custom notification layout
            val contentView = RemoteViews(context.packageName, R.layout.user_activity_notification)

            // Customize the layout
            val performedActivity = PerformedActivity.current
            // With no current activity, the layout keeps its default texts and button visibility.
            performedActivity?.let {
                contentView.setTextViewText(R.id.performedActivityName, it.userActivity.displayName)
                contentView.setTextViewText(R.id.performedActivityTimer, it.timerStamp)
                contentView.setTextViewText(R.id.performedActivityStats, it.stats)
                // When paused, the stop/play group is shown and pause is hidden; while running,
                // the reverse applies.
                contentView.setViewVisibility(R.id.stopPlayLayout, if(it.isPaused) View.VISIBLE else View.GONE)
                contentView.setViewVisibility(R.id.pauseButton, if(it.isPaused) View.GONE else View.VISIBLE)
            }


            // Attach actions to the layout
            contentView.setOnClickPendingIntent(
                R.id.stopButton, PendingIntent.getActivity(context, UserAction.STOP.requestCode, stopIntent, 0))
            // Both broadcasts share one action, so the distinct request codes 102 and 103 keep
            // them as separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras of an
            // existing match.
            contentView.setOnClickPendingIntent(
                R.id.pauseButton, PendingIntent.getBroadcast(context, UserAction.PAUSE.requestCode, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT))
            contentView.setOnClickPendingIntent(
                R.id.playButton, PendingIntent.getBroadcast(context, UserAction.PLAY.requestCode, playIntent, PendingIntent.FLAG_UPDATE_CURRENT))

            // build the notification
            return NotificationCompat.Builder(context, getChannel(context))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(notificationPendingIntent)
                .setAutoCancel(true).setOngoing(true)
                .setCustomContentView(contentView)
                .build()
        }

        /**
         * TargetApi only silences the lint check; the SDK test in the body guards the O-only calls
         * at runtime.
         */
        @TargetApi(Build.VERSION_CODES.O)
        private fun getChannel(context: Context): String {
            // Before O, channels do not exist and the builder ignores this id.
            if(Build.VERSION.SDK_INT< Build.VERSION_CODES.O) return "default"

            val id = "activity_channel_id"
            val name = "Activity Channel"
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // This runs on every build. Creating a channel with an existing id again does not
            // reset the settings the user has changed.
            val nChannel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW)
            nChannel.enableLights(true)
            nChannel.lightColor = Color.RED
            nChannel.enableVibration(true)
            nChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            notificationManager.createNotificationChannel(nChannel)
            return id
        }
    }
}
