// Stand-in for khronos (date arithmetic on java.util.Date through java.util.Calendar):
// Duration(Calendar field, amount), Int.days, Date + / - Duration, endOfDay, with(hour, minute, second).
package khronos

import java.util.Calendar
import java.util.Date

class Duration(val unit: Int, val value: Int)

val Int.days: Duration get() = Duration(Calendar.DAY_OF_MONTH, this)

private fun Date.shift(field: Int, amount: Int): Date =
        Calendar.getInstance().apply { time = this@shift; add(field, amount) }.time

operator fun Date.plus(duration: Duration): Date = shift(duration.unit, duration.value)

infix operator fun Date.minus(duration: Duration): Date = shift(duration.unit, -duration.value)

/** The last millisecond of this date's day. */
val Date.endOfDay: Date
    get() = Calendar.getInstance().apply {
        time = this@endOfDay
        set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59); set(Calendar.SECOND, 59); set(Calendar.MILLISECOND, 999)
    }.time

@JvmName("endOfDayOf")
fun Date.getEndOfDay(): Date = endOfDay

/** A copy of this date with the given fields set; a field left at -1 keeps its value. */
fun Date.with(hour: Int = -1, minute: Int = -1, second: Int = -1): Date =
        Calendar.getInstance().apply {
            time = this@with
            if (hour >= 0) set(Calendar.HOUR_OF_DAY, hour)
            if (minute >= 0) set(Calendar.MINUTE, minute)
            if (second >= 0) set(Calendar.SECOND, second)
        }.time
