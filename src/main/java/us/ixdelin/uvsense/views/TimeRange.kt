/*
 * Named time windows, each with a display string resource and a from/to pair in epoch
 * milliseconds. AllTime spans 0 to Long.MAX_VALUE. The other windows start a fixed count of days
 * back via DateTimeUtil.dateBeforeDays and end at the current time.
 */
package us.ixdelin.uvsense.views

import java.util.Date
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.utils.DateTimeUtil

enum class TimeRange {
    AllTime {
        override var displayValueResource: Int = R.string.time_range_all_time
        override var fromTime: Long = 0
        override var toTime: Long = Long.MAX_VALUE
    },
    PastYear {
        override var displayValueResource: Int = R.string.time_range_past_year
        // These initializers run once, when the enum is first loaded, so each window stays fixed
        // at that moment. Because the fields are vars, callers can reassign them.
        override var fromTime: Long = DateTimeUtil.dateBeforeDays(364)
        override var toTime: Long = Date().time
    },
    PastMonth {
        override var displayValueResource: Int = R.string.time_range_past_month
        override var fromTime: Long = DateTimeUtil.dateBeforeDays(29)
        override var toTime: Long = Date().time
    },
    PastWeek {
        override var displayValueResource: Int = R.string.time_range_past_week
        override var fromTime: Long = DateTimeUtil.dateBeforeDays(6)
        override var toTime: Long = Date().time
    };

    abstract var displayValueResource: Int
    abstract var fromTime: Long
    abstract var toTime: Long
}
