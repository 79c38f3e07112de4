/*
 * Holds the timing state of one sunscreen reminder: the start time, whether it counts up, the
 * interval in minutes, and the sunset and trigger times derived from them.
 */
package us.ixdelin.uvsense.models

import java.io.Serializable
import java.util.Date
import us.ixdelin.uvsense.extensions.addMinutes
import us.ixdelin.uvsense.extensions.getDefaultSunsetTime
import us.ixdelin.uvsense.extensions.getFixedLengthTimestamp

data class SunscreenReminder(
        var startTimeStamp: Long,
        var isUpCounter: Boolean,
        var reminderInterval: Int = 0
): Serializable {
    /**
     * Properties declared in the class body are left out of equals, hashCode and copy.
     */
    var lastNotificationTriggeredTime: Long? = null
    var sunsetTimeStamp: Long = LocationData.cachedCondtions?.sunsetTime?.getFixedLengthTimestamp(13) ?: Date().getDefaultSunsetTime().time
    /**
     * Computed once when the object is built, so later changes to startTimeStamp or
     * reminderInterval do not update it; for example, a 12:00 start with interval 90 gives 13:30.
     */
    var notificationTriggerTime: Long =  Date(startTimeStamp).addMinutes(reminderInterval).time
}
