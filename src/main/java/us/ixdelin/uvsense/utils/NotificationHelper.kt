/*
 * Decides when notification types fire and shows each one, either as an in-app full-screen dialog
 * or as a system notification with custom layouts. checkAndTriggerNotification keeps the
 * NotificationType values that match the user's skin concern and the given trigger, and drops any
 * type that has a Notification record inside its cooldown. It then reads factor values off the UI
 * thread and picks a message index on it. The public showNotification applies the system and user
 * opt-outs, stores the message in a per-category slot and in the day history, sends a local
 * broadcast and formats the text. The day history is shared state: showNotification writes the
 * index it shows, and checkAndTriggerNotification reads it so the same range is not announced
 * twice.
 */
package us.ixdelin.uvsense.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.widget.RemoteViews

import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.queryLast
import com.vicpin.krealmextensions.save

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import khronos.Duration
import khronos.minus

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.BaseActivity
import us.ixdelin.uvsense.models.DayData
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.Notification
import us.ixdelin.uvsense.models.NotificationCategory
import us.ixdelin.uvsense.models.NotificationFactor
import us.ixdelin.uvsense.models.NotificationToShow
import us.ixdelin.uvsense.models.NotificationTrigger
import us.ixdelin.uvsense.models.NotificationType
import us.ixdelin.uvsense.models.PerformedActivity
import us.ixdelin.uvsense.models.User

/**
 * Extra keys put on the activity intent built in the private showNotification, so the opened
 * activity can read the type id, the text and the dialog class name.
 */
const val NOTIFICATION_DIALOG_NAME = "notification_dialog_open"
const val BC_NOTIFICATION_ID = "notification_id"
const val NOTIFICATION_TEXT = "notification_text"

/**
 * Returns a new stored counter value on each call, so every PendingIntent gets its own request
 * code.
 */
fun getNotificationIntentRequestCode(): Int {
    val value = getPendingIntentRequestCode()
    // An unset, non-positive or maxed-out counter restarts at 1. For example, a stored 5 saves and
    // returns 6, while a stored Int.MAX_VALUE returns 1 instead of overflowing.
    return if (value == Int.MIN_VALUE || value == Int.MAX_VALUE || value < 1) {
        savePendingIntentRequestCode(1)
        1
    } else {
        val newCounter = value + 1
        savePendingIntentRequestCode(newCounter)
        newCounter
    }
}

fun checkAndTriggerNotification(
    context: Context,
    trigger: NotificationTrigger
) {
    // Without a signed-in email there is no User to read the skin concern from, so nothing fires.
    if (getUserEmail().isEmpty()) {
        return
    }

    val skinConcernId = User.findWith(getUserEmail())._getSkinConcern().id
    val allNotificationType = NotificationType.values()
    val filteredNotificationType = ArrayList<NotificationType>()

    //filter notification type according to required trigger
    allNotificationType.forEach {
        // A skinConcernId of -1 marks a type that applies to every skin concern.
        if (listOf(skinConcernId, -1).contains(it.skinConcernId) && it.trigger == trigger) {
            filteredNotificationType.add(it)
        }
    }

    //filter notification type according to last trigger time
    val approvedNotificationType = ArrayList<NotificationType>()

    filteredNotificationType.forEach {
        // Cooldown check. With a minTriggerCycle of 3600, any Notification of this type saved in
        // the last hour blocks it.
        val historyOfNotification = Notification().query {
            equalTo("notificationTypeId", it.id).and()
                .between("sentTime", Date() minus Duration(Calendar.SECOND, it.minTriggerCycle.toInt()), Date())
        }
        if (historyOfNotification.isEmpty()) {
            approvedNotificationType.add(it)
        }
    }

    approvedNotificationType.forEach { notificationType ->
        val valueOfFactors = Bundle()

        // Factor values are read in the background. The bundle is filled completely before the
        // uiThread block reads it.
        context.doAsync {
            notificationType.trigger.factors.forEach { factor ->
                val value = getValueForFactor(factor)
                // Doubles keep their numeric type in the bundle. Any other value is stored as its
                // string form.
                if (value is Double)
                    valueOfFactors.putDouble(factor.factorName, value)
                else
                    valueOfFactors.putString(factor.factorName, value.toString())
            }

            uiThread {
                // A result of -1 is treated as "no message applies" throughout the rest of this
                // block.
                var msgToIndex = notificationType.msgToTrigger(valueOfFactors)
                if (notificationType.triggerOnValueEnteringNewRange) {
                    val notificationHistory = getNotificationTriggerDayHistory().toMutableMap()
                    val list = notificationHistory[notificationType.id.toString()]
                    // If the day history for this type already holds this index, the value is
                    // still in the range that was last announced, so the notification is
                    // suppressed. For example, a history of ["2"] and a new index of 2 gives -1.
                    if (list != null && list.toList().contains(msgToIndex.toString())) {
                        msgToIndex = -1
                    } else if (msgToIndex == -1) {
                        when (notificationType) {
                            NotificationType.UV_EXPOSURE_LIMIT_REMINDER -> {
                                saveEnvT2Notification(null)
                                notificationHistory[notificationType.id.toString()] = mutableListOf("-1")
                                saveNotiticationTriggerDayHistory(notificationHistory)
                            }
                            NotificationType.UV_INDEX_REMINDER -> {
                                saveEnvT3Notification(null)
                                notificationHistory[notificationType.id.toString()] = mutableListOf("-1")
                                saveNotiticationTriggerDayHistory(notificationHistory)
                            }
                            else -> {}
                        }
                        // Runs for every range-tracking type that reaches this branch, so
                        // listeners refresh after a slot may have been cleared.
                        broadcast()
                    }
                }
                if (msgToIndex != -1) {
                    showNotification(context, notificationType, msgToIndex)
                    // This record is what the cooldown query above finds on later calls.
                    Notification(notificationType.id, Date()).save()
                }
            }
        }
    }
}

/**
 * Missing readings fall back to Double.MIN_VALUE, which is the smallest positive double and not a
 * negative value.
 */
private fun getValueForFactor(factor: NotificationFactor): Any {
    val locationData = LocationData.cache()
    return when (factor) {
        NotificationFactor.TEMP -> locationData.conditions?.tempInSelectedUnit
            ?: Double.MIN_VALUE
        NotificationFactor.HUMIDITY -> locationData.conditions?.humidity ?: Double.MIN_VALUE
        NotificationFactor.POLLEN -> locationData.pollen?.index ?: Double.MIN_VALUE
        NotificationFactor.POLLUTION -> locationData.pollutants?.aqi?.toDouble()
            ?: Double.MIN_VALUE
        // The percent is scaled by the skin tone's maxSunStock. For example, 40% with a
        // maxSunStock of 200 gives 80.0.
        NotificationFactor.UVB -> DayData.TODAY.agtDayData.totalUVBPercent.toDouble() *
            User.findWith(getUserEmail())._getSkinTone().maxSunStock / 100f
        NotificationFactor.UVA -> DayData.TODAY.agtDayData.totalUVAPercent.toDouble() *
            User.findWith(getUserEmail())._getSkinTone().maxSunStock / 100f
        NotificationFactor.UV_EXPOSURE -> DayData.TODAY.agtDayData.totalUVExposure.toDouble()
        // Throws if no PerformedActivity has been saved.
        NotificationFactor.USER_ACTIVITY -> PerformedActivity().queryLast()!!.activityId
        NotificationFactor.UV_INDEX -> locationData.conditions?.uvIndex ?: Double.MIN_VALUE
    }
}

fun showNotification(
    context: Context,
    notification: NotificationType,
    msgIndex: Int = 0
) {
    // If the system has notifications turned off for the app, neither a dialog nor a notification
    // is shown.
    if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
        return
    }

    val user = User.findWith(getUserEmail())

    // The user's switches silence the three environmental tiers and the recurring-scan category.
    if (!user.isEnvironmentalNotificationEnabled &&
        listOf(
            NotificationCategory.ENVIRONMENTAL_ALERT_T1,
            NotificationCategory.ENVIRONMENTAL_ALERT_T2,
            NotificationCategory.ENVIRONMENTAL_ALERT_T3
        )
            .contains(notification.category)
    ) {
        return
    }

    if (!user.isRecurringNotificationEnabled && notification.category == NotificationCategory.RECURRING_SCAN) {
        return
    }

    Log.e("scanReminder", "Going to trigger: ${notification.category}")
    val toShow = NotificationToShow(
        notification.id,
        msgIndex,
        notification.dynamicValueList
    )

    // Only these five categories keep a stored slot. Other categories are shown without being
    // saved.
    when (notification.category) {

        NotificationCategory.ENVIRONMENTAL_ALERT_T1 -> saveEnvT1Notification(toShow)
        NotificationCategory.ENVIRONMENTAL_ALERT_T2 -> saveEnvT2Notification(toShow)
        NotificationCategory.ENVIRONMENTAL_ALERT_T3 -> saveEnvT3Notification(toShow)
        NotificationCategory.SUNSCREEN_REMINDER -> saveSunscreenNotification(toShow)
        NotificationCategory.RECURRING_SCAN -> saveRecurringScanNotification(toShow)
        else -> {}
    }

    val tmp = getNotificationTriggerDayHistory().toMutableMap()
    // Replaces the history for this type with just the shown index. checkAndTriggerNotification
    // compares against this value.
    tmp[notification.id.toString()] = mutableListOf(msgIndex.toString())
    saveNotiticationTriggerDayHistory(tmp)

    broadcast()
    val msg =
        if (notification.dynamicValueList.isEmpty()) {
            // msgIndex must be a valid position in the message list. When dynamic values exist,
            // they fill the format specifiers in order.
            notification.getNotificationMsgList()[msgIndex]
        } else {
            String.format(
                notification.getNotificationMsgList()[msgIndex],
                *notification.dynamicValueList.toTypedArray()
            )
        }
    showNotification(context, msg, notification)
}

private fun broadcast() {
    // A local broadcast reaches only receivers inside this app process.
    Intent("NOTIFICATION_TRIGGERED_BROADCAST").also {
        LocalBroadcastManager.getInstance(UVPApp.appContext).sendBroadcast(it)
    }
}

private fun showNotification(context: Context, msg: String, notification: NotificationType) {

    // If a full-screen dialog could be shown in the app, no system notification is posted.
    if (!BaseActivity.tryShowingFullScreenDialog(notification.dialogOpenOnClick.canonicalName, msg)) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context)
        }

        val intent = Intent(context, notification.forwardToActivity).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(BC_NOTIFICATION_ID, notification.id)
            putExtra(NOTIFICATION_TEXT, msg)
            putExtra(NOTIFICATION_DIALOG_NAME, notification.dialogOpenOnClick.canonicalName)
        }

        // A fresh request code keeps each PendingIntent distinct. Otherwise FLAG_UPDATE_CURRENT
        // would overwrite the extras of earlier pending notifications whose intents match.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            context, getNotificationIntentRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // RTL locales use mirrored layouts for both the collapsed and the heads-up views.
        val layoutSmall = if (LocaleManager.isLayoutDirectionRTL) R.layout.custom_notification_small_rtl
        else R.layout.custom_notification_small

        val smallView = RemoteViews(UVPApp.appContext.packageName, layoutSmall)

        val largeRLayout = if (LocaleManager.isLayoutDirectionRTL) R.layout.custom_notification_large_rtl
        else R.layout.custom_notification_large
        val largeView = RemoteViews(UVPApp.appContext.packageName, largeRLayout)

        smallView.setTextViewText(R.id.tv_notification_text, msg)
        largeView.setTextViewText(R.id.tv_notification_text, msg)
        // The channel id must match the one created in createNotificationChannel.
        val notificationBuilder = NotificationCompat.Builder(context, "channel_id_01")
            .setContentText(msg)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomContentView(largeView)
            .setCustomHeadsUpContentView(smallView)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis())
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(soundUri)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Uses the type id as the notification id, so a new notification of the same type replaces
        // the previous one.
        notificationManager.notify(notification.id, notificationBuilder.build())
    }
}

@RequiresApi(Build.VERSION_CODES.O)
private fun createNotificationChannel(context: Context) {
    // Channel name and description come from the app's language context, so they follow the chosen
    // locale.
    val name = UVPApp.appContext.languageContext.getString(R.string.channel_name)
    val descriptionText =
        UVPApp.appContext.languageContext.getString(R.string.channel_description)
    val importance = NotificationManager.IMPORTANCE_HIGH
    val mChannel = NotificationChannel("channel_id_01", name, importance)
    mChannel.description = descriptionText

    val notificationManager =
        context.getSystemService(NotificationManager::class.java)
    notificationManager!!.createNotificationChannel(mChannel)
}
