/*
 * Binds one notification setting row: the header and description come from UVPApp's
 * languageContext, the switch image reflects isEnabled, and taps go to the callback. The shared
 * isEnabled flag on ALLOW_NOTIFICATION gates every other row; while it is false, those rows show
 * the shader and ignore taps.
 */
package us.ixdelin.uvsense.viewHelpers

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.views.CustomFontTextView

class NotificationSettingsViewHolder(itemView: View, private val onStateChange: (NotificationSettings) -> Unit) : RecyclerView.ViewHolder(itemView) {

    fun bind(notificationSettings: NotificationSettings, isLast: Boolean) {
        val isThisAllowNotification = NotificationSettings.ALLOW_NOTIFICATION == notificationSettings
        val isEnabled = notificationSettings.isEnabled
        itemView.findViewById<CustomFontTextView>(R.id.tv_notification_header).text = UVPApp.appContext.languageContext.getString(notificationSettings.headerTextResourceId)
        itemView.findViewById<CustomFontTextView>(R.id.tv_notification_description).text = UVPApp.appContext.languageContext.getString(notificationSettings.descTextResourceId)
        itemView.findViewById<ImageView>(R.id.iv_switch).setImageResource( if(isEnabled) R.drawable.ic_switch_on else R.drawable.ic_switch_off )
        // The rotation angle comes from the languageContext resources, not the view's own context.
        itemView.findViewById<ImageView>(R.id.iv_switch).rotationY = UVPApp.appContext.languageContext.resources.getInteger(R.integer.angle_rtl_180).toFloat()
        // This value is read at bind time and captured by the click listener, so after
        // ALLOW_NOTIFICATION changes, the other rows must be rebound before their taps are
        // accepted.
        val isAllowNotificationEnabled = NotificationSettings.ALLOW_NOTIFICATION.isEnabled
        // While notifications are not allowed, every other setting is shaded and locked
        itemView.findViewById<View>(R.id.view_shader).visibility = if(isAllowNotificationEnabled || isThisAllowNotification) View.GONE else View.VISIBLE
        itemView.findViewById<View>(R.id.item_separator).visibility = if(isLast) View.INVISIBLE else View.VISIBLE
        itemView.findViewById<ImageView>(R.id.iv_switch).setOnClickListener {
            if(isAllowNotificationEnabled || isThisAllowNotification){
                onStateChange.invoke(notificationSettings)
            }
        }
    }

}
