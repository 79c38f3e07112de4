/*
 * Lists the notification settings in display order, each with an id equal to its position, header
 * and description string resources, and a mutable isEnabled flag that starts false.
 */
package us.ixdelin.uvsense.viewHelpers

import us.ixdelin.uvsense.R

enum class NotificationSettings(val id: Int, val headerTextResourceId: Int, val descTextResourceId:Int, var isEnabled: Boolean) {

    ALLOW_NOTIFICATION(0, R.string.notification_settings_one_heading, R.string.notification_settings_one_desc,false),
    ENVIRONMENTAL(1, R.string.notification_settings_two_heading, R.string.notification_settings_two_desc,false),
    RECURRING(2, R.string.notification_settings_three_heading, R.string.notification_settings_three_desc,false);

}
