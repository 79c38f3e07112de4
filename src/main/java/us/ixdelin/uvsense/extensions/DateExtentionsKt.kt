/*
 * Provides the app's date and calendar helpers: formatting getters, calendar-field reads, day,
 * week, month and year arithmetic and comparisons, and relative "last used" labels. Date helpers
 * copy the value into a new Calendar built with Locale.US and the device time zone, so the
 * receiver Date is left as it was. The Calendar receivers of with and setToWeeksFirstDay are
 * changed in place, and the week comparisons also change the week settings of the Calendars they
 * read. Some helpers build on others: daysFromToday feeds lastUsedString, firstDayOfMonth with
 * changeMonthTo and daysInMonth feeds daysInYearBeforeMonth, startOfDayCalender backs startOfDay,
 * and isSame backs the day checks.
 */
package us.ixdelin.uvsense.extensions

import android.text.format.DateFormat
import khronos.endOfDay
import khronos.with
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.DateTimeUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * A collection of Kotlin extension functions for Dates and Calendars
 *
 * It uses the Khronos library for some of the date manipulation
 *
 */

val Date.DDMMYYYY: String get() = DateTimeUtil.stringFromDate("dd/MM/yyyy", this)
/**
 * Each getter in this group builds a new string on every read by passing its pattern to
 * DateTimeUtil.stringFromDate; the Calendar versions pass only the calendar's time, so its own
 * time zone and fields play no part.
 */
val Date.MMDDYY: String get() = DateTimeUtil.stringFromDate("MM/dd/yy", this)
val Date.MMDDYYYY: String get() = DateTimeUtil.stringFromDate("MM/dd/yyyy", this)
val Date.YYYY: String get() = DateTimeUtil.stringFromDate("yyyy", this)
val Calendar.YYYY: String get() = DateTimeUtil.stringFromDate("yyyy", time)
val Date.DDMMM: String get() = DateTimeUtil.stringFromDate("dd MMM", this)
val Date.DD: String get() = DateTimeUtil.stringFromDate("dd", this)
val Calendar.DD: String get() = DateTimeUtil.stringFromDate("dd", time)
val Date.DDMMMYYYY: String get() = DateTimeUtil.stringFromDate("dd MMM, yyyy", this)
val Date.DDMMMMYYYYY: String get() = DateTimeUtil.stringFromDate("dd MMMM, yyyy", this)
val Date.MMMYY: String get() = DateTimeUtil.stringFromDate("MMM,yy", this)
val Date.MMMMDDYYYY: String get() = DateTimeUtil.stringFromDate("MMMM dd, yyyy", this)
val Date.MMMYYYY: String get() = DateTimeUtil.stringFromDate("MMM, yyyy", this)
val Date.MMMMYYYY: String get() = DateTimeUtil.stringFromDate("MMMM, yyyy", this)
val Calendar.MMMMYYYY: String get() = DateTimeUtil.stringFromDate("MMMM, yyyy", time)
val Date.MMMM: String get() = DateTimeUtil.stringFromDate("MMMM", this)
val Calendar.MMMM: String get() = DateTimeUtil.stringFromDate("MMMM", time)
val Date.yyyyMMddHHmmSS: String get() = DateTimeUtil.stringFromDate("yyyyMMddHHmmSS", this)
val Date.yyyyMMDD: String get() = DateTimeUtil.stringFromDate("yyyy-MM-dd", this)
val Date.RFC3339: String get() = DateTimeUtil.stringFromDate("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", this)
val Calendar.MMM_DD: String get() = DateTimeUtil.stringFromDate("MMM dd", this.time)
val Calendar.MMM_DD_YYYY: String get() = DateTimeUtil.stringFromDate("MMM dd, yyyy", this.time)
/**
 * "hh" is the 12-hour clock, and the fixed English locale keeps the AM/PM marker in English, for
 * example 14:05 gives "02:05 PM".
 */
val Date.HHMMA: String get() = SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(this)
/**
 * Reads the 24-hour field and parses it, giving 0 to 23 with no leading-zero issue after toInt.
 */
val Date.HH: Int get() = SimpleDateFormat("HH", Locale.ENGLISH).format(this).toInt()
/**
 * The formatter's zone is set to GMT, so the clock time shown does not depend on the device time
 * zone.
 */
val Date.GMTTimeUS: String
    get() {
        val formatter = SimpleDateFormat("HH:mm:ss", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("GMT")
        return formatter.format(this)
    }
val Date.dateAndTime: String get() = DateTimeUtil.stringFromDate("dd-MM-yy_HH-mm-ss", this)
val Date.YYYYMMDD: String get() = DateTimeUtil.stringFromDate("yyyy-MM-dd", this)
val Date.daySection: String get() = DateTimeUtil.timeOfDay(this)
/**
 * Uses Android's short date format for the context returned by languageContext, so field order and
 * separators follow that context rather than a fixed pattern.
 */
val Date.localizedPattern: String get() {
    val dateFormat = DateFormat.getDateFormat(UVPApp.appContext.languageContext)
    return dateFormat.format(this)
}

/**
 * Treats the Long as milliseconds since the Unix epoch.
 */
val Long.date: Date get() {
    val calendar = Calendar.getInstance(Locale.US)
    calendar.timeInMillis = this
    return calendar.time
}

/**
 * Calendar.MONTH is zero-based, so January gives 0 and December 11.
 */
val Date.indexOfMonth: Int get(){
    val calendar = Calendar.getInstance(Locale.US)
    calendar.time = this
    return calendar.get(Calendar.MONTH)
}

/**
 * Compares calendar day only, in the device time zone: 00:01 and 23:59 of one day match, and times
 * of day are ignored.
 */
fun Date.isSame(date: Date): Boolean {
    val cal1 = Calendar.getInstance(Locale.US)
    val cal2 = Calendar.getInstance(Locale.US)
    cal1.time = this
    cal2.time = date
    return cal1.get(Calendar.YEAR) == cal2.get((Calendar.YEAR)) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get((Calendar.DAY_OF_YEAR))
}

fun Date.isToday(): Boolean = isSame(Calendar.getInstance(Locale.US).time)

/**
 * Yesterday is now minus one calendar day, so the check covers the whole previous day, not the
 * last 24 hours.
 */
fun Date.isYesterday(): Boolean = isSame(
    Calendar.getInstance(Locale.US).apply { add(Calendar.DAY_OF_MONTH, -1) }.time)

fun Date.isSameYear(date: Date): Boolean {
    val cal1 = Calendar.getInstance(Locale.US)
    val cal2 = Calendar.getInstance(Locale.US)
    cal1.time = this
    cal2.time = date
    return cal1.get(Calendar.YEAR) == cal2.get((Calendar.YEAR))
}

/**
 * Returns Calendar constants, from 1 for Sunday to 7 for Saturday.
 */
val Date.dayOfWeek: Int get(){
    val cal = Calendar.getInstance(Locale.US)
    cal.time = this
    return cal.get(Calendar.DAY_OF_WEEK)
}

/**
 * Moves to the calendar's first weekday within the same week, stepping back a further day if that
 * weekday is Monday, so the result is a Sunday either way; time of day is kept.
 */
val Date.firstDayOfWeek: Date get() {
    val cal = Calendar.getInstance(Locale.US)
    cal.time = this
    cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek)
    if (cal.firstDayOfWeek == Calendar.MONDAY) {
        cal.add(Calendar.DAY_OF_MONTH, -1);
    }
    return cal.time
}

/**
 * Same rule as firstDayOfWeek, but it changes this Calendar in place and returns nothing.
 */
fun Calendar.setToWeeksFirstDay()  {
    set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
    if (firstDayOfWeek == Calendar.MONDAY) {
        add(Calendar.DAY_OF_MONTH, -1);
    }
}

/**
 * Adds six days, so given a week's first day it returns that week's last day, for example Sunday
 * gives Saturday.
 */
fun Date.lastDayOfWeekStartingWith(): Date {
    val cal = Calendar.getInstance(Locale.US)
    cal.time = this
    cal.add(Calendar.DAY_OF_MONTH, 6)
    return cal.time
}

/**
 * Works on a new Calendar, so the receiver is left as it was.
 */
fun Calendar.lastDayOfWeekStartingWith(): Calendar {
    val cal = Calendar.getInstance(Locale.US)
    cal.time = this.time
    cal.add(Calendar.DAY_OF_MONTH, 6)
    return cal
}

/**
 * Changes the receiver in place; with all defaults it moves the calendar to midnight at the start
 * of its current day.
 */
fun Calendar.with(hour: Int = 0, minute: Int = 0, second: Int = 0, millisecond: Int = 0) {
    set(Calendar.HOUR_OF_DAY, hour)
    set(Calendar.MINUTE, minute)
    set(Calendar.SECOND, second)
    set(Calendar.MILLISECOND, millisecond)
}

/**
 * Negative counts move backwards, and adding to DAY_OF_YEAR carries across year ends, so Dec 31
 * plus one day gives Jan 1.
 */
fun Date.addDays(numberOdDays: Int): Date {
    val cal = Calendar.getInstance(Locale.US)
    cal.time = this
    cal.add(Calendar.DAY_OF_YEAR,numberOdDays)
    return cal.time
}

fun Date.addHours(numberOdDays: Int): Date {
    val cal = Calendar.getInstance(Locale.US)
    cal.time = this
    cal.add(Calendar.HOUR_OF_DAY,numberOdDays)
    return cal.time
}

fun Date.addMinutes(numberOfMinutes: Int): Date {
    val cal = Calendar.getInstance(Locale.US)
    cal.time = this
    cal.add(Calendar.MINUTE,numberOfMinutes)
    return cal.time
}

/**
 * True only when the argument is the same calendar day as the start of this date's week, as found
 * by firstDayOfWeek.
 */
fun Date.isInWeekStartingOn(date: Date): Boolean {
    val cal1 = Calendar.getInstance(Locale.US)
    val cal2 = Calendar.getInstance(Locale.US)
    cal1.time = this.firstDayOfWeek
    cal2.time = date
    return cal1.get(Calendar.YEAR) == cal2.get((Calendar.YEAR)) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get((Calendar.DAY_OF_YEAR))
}

/**
 * Only the day is reset; the time of day is kept.
 */
val Date.firstDayOfMonth: Date get() {
    val cal = Calendar.getInstance(Locale.US)
    cal.time = this
    cal.set(Calendar.DAY_OF_MONTH, 1);
    return cal.time
}

/**
 * Setting day 1 before the month avoids rollover, since any day number is valid for January.
 */
val Date.firstDayOfYear: Date get() {
    val cal = Calendar.getInstance(Locale.US)
    cal.time = this
    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.set(Calendar.MONTH, 0); // 0-based
    return cal.time
}

val Date.dayOfMonth: Int get() {
    val cal = Calendar.getInstance(Locale.US)
    cal.time = this
    return cal.get(Calendar.DAY_OF_MONTH)
}

val Date.dayOfYear: Int get() {
    val cal = Calendar.getInstance(Locale.US)
    cal.time = this
    return cal.get(Calendar.DAY_OF_YEAR)
}

/**
 * Day of month and time are kept; under the lenient default Calendar a day past the target month's
 * end rolls on, so Jan 31 changed to February falls in March.
 */
fun Date.changeMonthTo(monthIndex: Int): Date {
    val cal = Calendar.getInstance(Locale.US)
    cal.time = this
    cal.set(Calendar.MONTH, monthIndex)
    return cal.time
}

/**
 * Comparing both month starts makes this true for any two dates in the same month of the same
 * year.
 */
fun Date.isInMonthStartingOn(date: Date): Boolean {
    val cal1 = Calendar.getInstance(Locale.US)
    val cal2 = Calendar.getInstance(Locale.US)
    cal1.time =  this.firstDayOfMonth
    cal2.time =  date.firstDayOfMonth
    return cal1.get(Calendar.YEAR) == cal2.get((Calendar.YEAR)) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get((Calendar.DAY_OF_YEAR))
}

fun Date.isInYearStartingOn(date: Date): Boolean {
    val cal1 = Calendar.getInstance(Locale.US)
    val cal2 = Calendar.getInstance(Locale.US)
    cal1.time =  this
    cal2.time =  date
    return cal1.get(Calendar.YEAR) == cal2.get((Calendar.YEAR))
}

/**
 * Uses the actual maximum, so February gives 29 in a leap year and 28 otherwise.
 */
val Date.daysInMonth : Int get(){
    val cal = Calendar.getInstance(Locale.US)
    cal.time = this
    return cal.getActualMaximum(Calendar.DAY_OF_MONTH)
}

/**
 * Decided by the Gregorian leap rule on this date's year through isLeapYear.
 */
val Date.daysInYear : Int get(){
    return if(isLeapYear()) 366 else 365
}

/**
 * Works on a clone, so the caller's Calendar is unchanged; the time zone and date come from the
 * input.
 */
fun startOfDayCalender(calendar: Calendar) : Calendar {
    val startOfDay = calendar.clone() as Calendar
    startOfDay[Calendar.HOUR_OF_DAY] = 0
    startOfDay[Calendar.MILLISECOND] = 0
    startOfDay[Calendar.SECOND] = 0
    startOfDay[Calendar.MINUTE] = 0
    return startOfDay
}

fun startOfDayTodayCalender() : Calendar {
    val cal = Calendar.getInstance(Locale.US)
    return startOfDayCalender(cal)
}

/**
 * Gives midnight at the start of this date's day in the device time zone.
 */
val Date.startOfDay : Date
    get() {
        val cal = Calendar.getInstance(Locale.US)
        cal.timeInMillis = this.time
        return startOfDayCalender(cal).time
    }

val Date.startOfNextDay : Date
    get() {
        val cal = Calendar.getInstance(Locale.US)
        // Moves one calendar day forward, then clears the time fields.
        cal.timeInMillis = this.time
        cal.add(Calendar.DAY_OF_MONTH, 1)
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MILLISECOND] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MINUTE] = 0
        return cal.time
    }

val Date.hourOfDay : Int
    get() {
        val cal = Calendar.getInstance(Locale.US)
        cal.timeInMillis = this.time
        return cal[Calendar.HOUR_OF_DAY]
    }

/**
 * Minutes since midnight, for example 14:30 gives 14 * 60 + 30 = 870.
 */
val Date.minuteOfDay : Int
    get() {
        val cal = Calendar.getInstance(Locale.US)
        cal.timeInMillis = this.time
        return cal[Calendar.HOUR_OF_DAY] * 60 + cal[Calendar.MINUTE]
    }

/**
 * Counts calendar days crossed, not 24-hour spans: 23:00 yesterday to 01:00 today is 1.
 */
val Date.daysFromToday : Int
    get() {
        val cal1 = Calendar.getInstance(Locale.US)
        val cal2 = Calendar.getInstance(Locale.US)
        val now = Date().time
        // Putting the earlier time in cal1 makes the result non-negative whether this date is in
        // the past or the future.
        cal1.timeInMillis = minOf(this.time, now)
        cal2.timeInMillis = maxOf(this.time, now)
        return when {
            cal1[Calendar.YEAR] == cal2[Calendar.YEAR] -> {
                abs(cal2.get(Calendar.DAY_OF_YEAR) - cal1.get(Calendar.DAY_OF_YEAR))
            }
            else -> {
                // Different years: start from the later date's day-of-year, add the full length of
                // each earlier year until reaching the earlier date's year, then subtract the earlier
                // date's day-of-year. Example: this = Dec 30 of a 365-day year (day 364), today = Jan 2
                // of the next year: 2 + 365 - 364 = 3.
                var days = cal2[Calendar.DAY_OF_YEAR]
                // cal2 holds the later date, so it steps back year by year to cal1's year.
                while (cal2[Calendar.YEAR] > cal1[Calendar.YEAR]) {
                    cal2.add(Calendar.YEAR, -1)
                    days += cal2.getActualMaximum(Calendar.DAY_OF_YEAR)
                }
                days - cal1[Calendar.DAY_OF_YEAR]
            }
        }
    }

/**
 * Seconds and milliseconds are kept from the original date; only hour and minute are replaced.
 */
fun Date.copyWith(hour: Int, minute: Int): Date {
    val cal = Calendar.getInstance(Locale.US)
    cal.timeInMillis = this.time
    cal[Calendar.HOUR_OF_DAY] = hour
    cal[Calendar.MINUTE] = minute
    return cal.time
}

/**
 * Adds the minutes as a raw millisecond offset, for example 90 gives 5,400,000 ms;
 * Date.after(Date), the Java member, is a different method.
 */
fun Date.after(minutes: Int): Date {
    val cal = Calendar.getInstance(Locale.US)
    cal.timeInMillis = this.time + 60 * 1000 * minutes
    return cal.time
}

/**
 * Uses a new default GregorianCalendar only for its leap rule on the year read from this date.
 */
fun Date.isLeapYear(): Boolean {
    val cal = Calendar.getInstance(Locale.US)
    cal.time = this
    return GregorianCalendar().isLeapYear(cal.get(Calendar.YEAR))
}

/**
 * This after and before are the Java Date members; the range is inclusive from the start of the
 * default user's createdAt day to the end of today.
 */
fun Date.isWithInInstallPeriod() = !this.after(Date().endOfDay) && !this.before(User.getDefault().createdAt.startOfDay)

/**
 * Day counts map to labels: 0 today, 1 a day, 2 to 6 days, 7 to 29 weeks, 30 to 358 months, then
 * years. Counts go through String.format with Locale.ENGLISH, so digits stay Western.
 */
fun Date.lastUsedString(): String {
    val days = daysFromToday
    val context = UVPApp.appContext.languageContext
    return when {
        days == 0 -> UVPApp.appContext.languageContext.getString(R.string.last_used_today)
        days == 1 -> UVPApp.appContext.languageContext.getString(R.string.last_used_a_day_ago)
        days < 7 -> String.format(
            Locale.ENGLISH,
            context.getString(R.string.last_used_days_ago),
            days
        )
        // Integer division makes 7 to 13 days give weeks 1, which falls back to the "a week ago"
        // label; 14 gives 2 weeks.
        days < 30 -> {
            val weeks = days / 7
            when {
                weeks > 1 -> String.format(
                    Locale.ENGLISH,
                    context.getString(R.string.last_used_weeks_ago),
                    weeks
                )
                else -> UVPApp.appContext.languageContext.getString(R.string.last_used_a_week_ago)
            }
        }
        // 30 to 59 days give months 1 and the "a month ago" label; 60 gives 2 months.
        days < 359 -> {
            val months = days / 30
            when {
                months > 1 -> String.format(
                    Locale.ENGLISH,
                    context.getString(R.string.last_used_months_ago),
                    months
                )
                else -> UVPApp.appContext.languageContext.getString(R.string.last_used_a_month_ago)
            }
        }
        else -> {
            // 359 to 729 days give years 0 or 1, both shown as "a year ago"; 730 gives 2 years.
            val years = days / 365
            when {
                years > 1 -> {
                    String.format(
                        Locale.ENGLISH,
                        context.getString(R.string.last_used_years_ago),
                        years
                    )
                }
                else -> UVPApp.appContext.languageContext.getString(R.string.last_used_a_year_ago)
            }
        }
    }
}

/**
 * Sums the lengths of months before monthIndex in this date's year: monthIndex 2 in a 365-day year
 * gives 31 + 28 = 59, and 0 gives 0.
 */
fun Date.daysInYearBeforeMonth(monthIndex: Int): Int {
    var days = 0
    var month = monthIndex - 1

    while (month >= 0){
        // Starting from day 1 keeps changeMonthTo from rolling into the next month, so each
        // month's real length is read.
        days += firstDayOfMonth.changeMonthTo(month).daysInMonth
        month--
    }

    return days
}

/**
 * Subtracts calendar years only, ignoring month and day: Dec 31 of last year gives 1 on Jan 1.
 */
fun Date.yearsFromNow() = Calendar.getInstance().get(Calendar.YEAR) - Calendar.getInstance().apply { time = this@yearsFromNow }.get(Calendar.YEAR)

/**
 * Positive when this date is later than fromDate; the division to seconds drops any remaining
 * milliseconds.
 */
fun Date.differenceSeconds(fromDate: Date): Long = TimeUnit.MILLISECONDS.toSeconds(this.time - fromDate.time)

/**
 * The receiver is not used; the fields are set on a Calendar for the current moment, so its
 * milliseconds are kept from now.
 */
val Date.epoch: Date
    get() {
        val cal: Calendar = Calendar.getInstance()
        cal[1970, 1, 1, 0, 0] = 0
        return cal.time
    }
/**
 * Through isSame only the year and day of year are compared, so any time on that day matches.
 */
fun Date.isEpoch() = isSame(this.epoch)

/**
 * With no sunrise time, the fallback is 07:00:00 on this date's own day, built with the imported
 * Khronos with; otherwise the timestamp passes through getFixedLengthTimestamp before becoming a
 * Date.
 */
fun Date.isBeforeSunrise(sunriseTime: Long?) = this.before(
    when(sunriseTime){
        null -> this.with(hour = 7, minute = 0, second = 0)
        else -> Date(sunriseTime.getFixedLengthTimestamp(13))
    }
)

/**
 * With no sunset time, the fallback is 19:00:00 on this date's day, the same value
 * getDefaultSunsetTime returns.
 */
fun Date.isAfterSunset(sunsetTime: Long?) = this.after(
    when(sunsetTime){
        null -> this.with(hour = 19, minute = 0, second = 0)
        else -> (Date(sunsetTime.getFixedLengthTimestamp(13)))
    }
)

fun Date.getDefaultSunsetTime() = this.with(hour = 19, minute = 0, second = 0)

/**
 * Setting minimalDaysInFirstWeek to 7 on both calendars changes the argument as well, and makes
 * week 1 the first full week of the year.
 */
fun Calendar.afterWeek(calendar: Calendar): Boolean {
    calendar.minimalDaysInFirstWeek = 7
    minimalDaysInFirstWeek = 7
    // The && binds before ||, so this is true for a later week in the same week year, or for any
    // later week year.
    return get(Calendar.WEEK_OF_YEAR) > calendar[Calendar.WEEK_OF_YEAR] && yearOfWeek == calendar.yearOfWeek || yearOfWeek > calendar.yearOfWeek
}
/**
 * Mirror of afterWeek: a lower week in the same week year, or an earlier week year.
 */
fun Calendar.beforeWeek(calendar: Calendar): Boolean {
    calendar.minimalDaysInFirstWeek = 7
    minimalDaysInFirstWeek = 7
    return get(Calendar.WEEK_OF_YEAR) < calendar[Calendar.WEEK_OF_YEAR] && yearOfWeek == calendar.yearOfWeek || yearOfWeek < calendar.yearOfWeek
}

// The year that WEEK_OF_YEAR counts in (Calendar.getWeekYear needs API 24): with whole first weeks,
// early January days belong to the last week of the year before.
private val Calendar.yearOfWeek: Int
    get() = get(Calendar.YEAR) - if (get(Calendar.MONTH) == Calendar.JANUARY && get(Calendar.WEEK_OF_YEAR) > 50) 1 else 0

/**
 * Compares calendar years, not week years; a later month counts only within the same year, and any
 * later year is true.
 */
fun Calendar.afterMonth(calendar: Calendar): Boolean = get(Calendar.MONTH) > calendar[Calendar.MONTH] && equalYear(calendar) || afterYear(calendar)

fun Calendar.beforeMonth(calendar: Calendar): Boolean = get(Calendar.MONTH) < calendar[Calendar.MONTH] && equalYear(calendar) || beforeYear(calendar)


fun Calendar.afterYear(calendar: Calendar): Boolean = get(Calendar.YEAR) > calendar[Calendar.YEAR]

fun Calendar.beforeYear(calendar: Calendar): Boolean = get(Calendar.YEAR) < calendar[Calendar.YEAR]

/**
 * The argument Date uses a default-locale Calendar; the receiver is changed in place by the
 * minimalDaysInFirstWeek setting.
 */
fun Calendar.equalWeek(date: Date): Boolean {
    val calendar  = Calendar.getInstance().apply { time = date }
    calendar.minimalDaysInFirstWeek = 7
    minimalDaysInFirstWeek = 7
    return get(Calendar.WEEK_OF_YEAR) == calendar[Calendar.WEEK_OF_YEAR] && yearOfWeek == calendar.yearOfWeek
}

/**
 * Equal only when both month and calendar year match, so the same month in different years is
 * false.
 */
fun Calendar.equalMonth(date: Date): Boolean {
    val calendar  = Calendar.getInstance().apply { time = date }
    return get(Calendar.MONTH) == calendar[Calendar.MONTH] && equalYear(calendar)
}

fun Calendar.equalMonth(cal: Calendar): Boolean  = get(Calendar.MONTH) == cal[Calendar.MONTH] && equalYear(cal)

/**
 * Only the year field is compared, read in the device time zone.
 */
fun Calendar.equalYear(date: Date): Boolean {
     val calendar  = Calendar.getInstance().apply { timeInMillis = date.time }
    return equalYear(calendar)
}
fun Calendar.equalYear(calendar: Calendar): Boolean = get(Calendar.YEAR) == calendar[Calendar.YEAR]


/**
 * Both bounds are exclusive: a calendar at the very same instant as afterCal or beforeCal is not
 * between them; and evaluates both checks.
 */
fun Calendar.between(afterCal: Calendar, beforeCal:Calendar): Boolean{
    return this.after(afterCal) and this.before(beforeCal)
}
