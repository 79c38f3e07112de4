/*
 * Converts between dates, strings and epoch millis, and builds pick-list arrays of years, month
 * names and day numbers. Each companion method is stateless and makes its own Calendar or
 * SimpleDateFormat, so the methods can be called in any order. Hour lookups use the device's
 * default time zone.
 */
package us.ixdelin.uvsense.utils

import com.google.gson.internal.bind.util.ISO8601Utils
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.startOfDayTodayCalender

class DateTimeUtil {
    companion object {

        /**
         * Picks an entry of getTimeOfDay() from the hour (0–23) of date, or of now when date is
         * null. Hours 6–11 give index 0, 12–16 give index 1, 17–21 give index 2, and 22 through 5
         * give index 3. For 14:30 the hour is 14, so the result is index 1.
         */
        fun timeOfDay(date: Date? =null): String{
            val calendar = Calendar.getInstance(Locale.US)
            if (date != null){
                calendar.time = date
            }

            val hour = calendar.get(Calendar.HOUR_OF_DAY)

            return when (hour) {
                in 6..11 -> {
                    getTimeOfDay()[0]
                }
                in 12..16 -> {
                    getTimeOfDay()[1]
                }
                in 17..21 -> {
                    getTimeOfDay()[2]
                }
               in listOf(22, 23, 0, 1, 2, 3, 4, 5) -> {
                   getTimeOfDay()[3]
               }
                else -> {
                    getTimeOfDay()[4]
                }
            }
        }

        /**
         * Returns 101 years in ascending order, ending at the current year; for a current year Y,
         * index 0 is Y-100 and index 100 is Y.
         */
        fun yearList(): Array<String> {
            val year = Calendar.getInstance(Locale.US).get(Calendar.YEAR)
            return Array(100 + 1) { i -> "${year - 100 + i}" }
        }

        /**
         * Month names come in calendar order, so index i matches Calendar's zero-based month i.
         */
        fun monthList(): Array<String> {
            val resources = UVPApp.appContext.languageContext
            return arrayOf(
                resources.getString(R.string.Jan),
                resources.getString(R.string.Feb),
                resources.getString(R.string.March),
                resources.getString(R.string.April),
                resources.getString(R.string.May),
                resources.getString(R.string.June),
                resources.getString(R.string.July),
                resources.getString(R.string.Aug),
                resources.getString(R.string.Sept),
                resources.getString(R.string.Oct),
                resources.getString(R.string.Nov),
                resources.getString(R.string.Dec)
            )
        }

        /**
         * Returns one string per day of date's month, "1" up to its actual length; a leap-year
         * February gives 29 entries.
         */
        fun dayList(date: Date): Array<String> {
            val calendar = Calendar.getInstance(Locale.US)
            calendar.time = date
            return Array(calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) { i -> "${i + 1}" }
        }

        fun dateFromString(
            dateString: String,
            dateFormat: String = "dd/MM/yyyy",
            locale: Locale = Locale.ENGLISH
        ): Date {
            val formatter = SimpleDateFormat(dateFormat, locale)
            return formatter.parse(dateString)
        }

        /**
         * dateFormat comes first but has a default, so a caller that leaves it out must pass date
         * by name.
         */
        fun stringFromDate(
            dateFormat: String = "dd/MM/yyyy",
            date: Date,
            locale: Locale = Locale.ENGLISH
        ): String {
            val formatter = SimpleDateFormat(dateFormat, locale)
            return formatter.format(date).toString()
        }

        fun dateFromISOString(isoString: String): Date {
            return ISO8601Utils.parse(isoString, ParsePosition(0))
        }

        fun isoStringFromDate(instant: Long): String {
            return ISO8601Utils.format(Date(instant))
        }

        /**
         * Moves the calendar from startOfDayTodayCalender back by numberOfDays, crossing month and
         * year borders, and returns epoch millis; a negative count moves it forward.
         */
        fun dateBeforeDays(numberOfDays: Int): Long {
            val calendar = startOfDayTodayCalender()
            calendar.add(Calendar.DAY_OF_YEAR, -numberOfDays)
            return calendar.timeInMillis
        }

        fun getCurrentHourOfToday(): Int {
            val dateTime = Calendar.getInstance()
            return dateTime.get(Calendar.HOUR_OF_DAY)
        }
    }
}
