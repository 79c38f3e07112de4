package us.ixdelin.uvsense.launcher

import android.app.AlarmManager
import android.app.PendingIntent
import java.util.Date
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowSystem

/**
 * The run's alarm manager. `wait` moves the device's clock but not the host's, which the app's Date() and Calendar
 * read; an alarm the app times from them lands between the two clocks (in the device's past, or within its next
 * minute), and, re-armed as it fires, would come again without end. Such an alarm is moved on by what `wait` has
 * added, so that it comes as long after the device's now as the app meant.
 */
@Implements(AlarmManager::class)
class ShadowRunAlarmManager : ShadowAlarmManager() {
    @Implementation
    override fun setExact(type: Int, triggerAtTime: Long, operation: PendingIntent) {
        val device = ShadowSystem.currentTimeMillis()
        val host = Date().time
        val between = device - host > 60_000 && triggerAtTime in host until device + 60_000
        super.setExact(type, if (between) triggerAtTime + device - host else triggerAtTime, operation)
    }
}
