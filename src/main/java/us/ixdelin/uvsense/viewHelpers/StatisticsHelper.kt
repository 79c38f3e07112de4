/*
 * Drives the trends screen's navigation and data loading. Tab, next, back and index calls from the
 * nav card change three things: the selected perspective (day, week, month or year), a position in
 * that perspective's data set, and a selected date. Each of these calls then starts a reload. A
 * reload runs in the background under this object's monitor. It builds a date window for the
 * selected period, fetches and caches the trends for it, and narrows them to what the callback
 * wants shown. It then posts them to the UI thread with a date label and two navigation flags.
 * init must run before any navigation, because it sets the perspectives the reload reads; the
 * companion builds the label and the flags.
 */
package us.ixdelin.uvsense.viewHelpers

import com.vicpin.krealmextensions.queryAll
import java.util.Calendar
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.trends.Trend
import us.ixdelin.uvsense.extensions.afterMonth
import us.ixdelin.uvsense.extensions.afterWeek
import us.ixdelin.uvsense.extensions.afterYear
import us.ixdelin.uvsense.extensions.beforeMonth
import us.ixdelin.uvsense.extensions.beforeWeek
import us.ixdelin.uvsense.extensions.beforeYear
import us.ixdelin.uvsense.extensions.equalMonth
import us.ixdelin.uvsense.extensions.equalYear
import us.ixdelin.uvsense.extensions.DD
import us.ixdelin.uvsense.extensions.MMMM
import us.ixdelin.uvsense.extensions.MMMMYYYY
import us.ixdelin.uvsense.extensions.MMM_DD
import us.ixdelin.uvsense.extensions.MMM_DD_YYYY
import us.ixdelin.uvsense.extensions.YYYY
import us.ixdelin.uvsense.extensions.lastDayOfWeekStartingWith
import us.ixdelin.uvsense.extensions.setToWeeksFirstDay
import us.ixdelin.uvsense.extensions.with
import us.ixdelin.uvsense.models.DayData
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.MonthData
import us.ixdelin.uvsense.models.Perspective
import us.ixdelin.uvsense.models.PerspectiveData
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.models.WeekData
import us.ixdelin.uvsense.models.YearData
import us.ixdelin.uvsense.views.TrendsNavCardView

class StatisticsHelper: TrendsNavCardView.CallBack {

    /**
     * Receives load events and supplies context, filter and visibility answers; every use is
     * null-safe, so with no callback the events are dropped.
     */
    var callback: StatisticsHelperCallback? = null

    /**
     * lateinit: a reload before init throws UninitializedPropertyAccessException when it reads
     * these.
     */
    private lateinit var dayPerspective: Perspective
    private lateinit var weekPerspective: Perspective
    private lateinit var monthPerspective: Perspective
    private lateinit var yearPerspective: Perspective
    /**
     * Holds one of DAY_INDEX to YEAR_INDEX.
     */
    var selectedPerspective: Int = DAY_INDEX
        private set
    /**
     * Stays -1 until the first reload clamps it into the data set's range.
     */
    var selectedIndexInPerspective = -1
    private lateinit var currentData: PerspectiveData
    /**
     * Next and back shift this by one period, and a tab change resets it to now; the window and
     * the label are both built from it.
     */
    var dateSelected = Calendar.getInstance()

    /**
     * Maps a window key to the full, unfiltered trend list for that window.
     */
    var trendsDataCache: HashMap<String, List<Trend>> = hashMapOf()

    constructor()

    /**
     * Resets the date to now and passes forLastIndex = true, so the reload moves the index to the
     * last entry of the new perspective's data set.
     */
    @Synchronized override fun onTabChanged(perspective: Int, onViewUpdated: (dateText: String, nextEnabled: Boolean, previousEnabled: Boolean) -> Unit) {
        selectedPerspective = perspective
        dateSelected = Calendar.getInstance()
        prepareDataForPerspective(true, onViewUpdated)
    }

    /**
     * The index may run past the end here because the reload clamps it, but the date moves
     * regardless. For example, MONTH_INDEX on 31 January lands on the last day of February,
     * because Calendar.add clamps the day.
     */
    @Synchronized override fun onNextPressed(onViewUpdated: (dateText: String, nextEnabled: Boolean, previousEnabled: Boolean) -> Unit) {
        selectedIndexInPerspective++
        when(selectedPerspective) {
            DAY_INDEX -> dateSelected.add(Calendar.DATE, 1)
            WEEK_INDEX -> dateSelected.add(Calendar.DATE, 7)
            MONTH_INDEX -> dateSelected.add(Calendar.MONTH, 1)
            YEAR_INDEX -> dateSelected.add(Calendar.YEAR, 1)
        }
        prepareDataForPerspective(false, onViewUpdated)
    }

    /**
     * The index stops at 0, but the date still moves back one period; WEEK_INDEX moves it seven
     * days.
     */
    @Synchronized override fun onBackPressed(onViewUpdated: (dateText: String, nextEnabled: Boolean, previousEnabled: Boolean) -> Unit) {
        if (selectedIndexInPerspective != 0)
            selectedIndexInPerspective--
        when(selectedPerspective) {
            DAY_INDEX -> dateSelected.add(Calendar.DATE, -1)
            WEEK_INDEX -> dateSelected.add(Calendar.DATE, -7)
            MONTH_INDEX -> dateSelected.add(Calendar.MONTH, -1)
            YEAR_INDEX -> dateSelected.add(Calendar.YEAR, -1)
        }
        prepareDataForPerspective(false, onViewUpdated)
    }

    /**
     * Leaves dateSelected as it is; the reload clamps an index that is out of range.
     */
    @Synchronized override fun selectPerspectiveWithIndex(perspective: Int, index: Int, onViewUpdated: (dateText: String, nextEnabled: Boolean, previousEnabled: Boolean) -> Unit) {
        selectedPerspective = perspective
        selectedIndexInPerspective = index
        prepareDataForPerspective(false, onViewUpdated)
    }

    /**
     * The perspectives are set before the background hop: the owner's onResume selects a tab (and so
     * reads them) before setupFinished arrives.
     */
    fun init() {
        dayPerspective = Perspective.DAY
        weekPerspective = Perspective.WEEK
        monthPerspective = Perspective.MONTH
        yearPerspective = Perspective.YEAR
        // The background block does no work; it only posts setupFinished to the UI thread, so the
        // callback fires after init has returned.
        doAsync {
            uiThread {
                callback?.setupFinished()
            }
        }
    }

    /**
     * dataLoadStarted is sent on the calling thread, and the later events arrive through uiThread.
     * forLastIndex replaces the current index with the last entry.
     */
    private fun prepareDataForPerspective(forLastIndex: Boolean, onViewUpdated: (dateText: String, nextEnabled: Boolean, previousEnabled: Boolean) -> Unit) {
        callback?.dataLoadStarted()
        // Uses the same monitor as the @Synchronized navigation methods, so a navigation call
        // waits while a load is reading or writing the selection fields.
        doAsync { synchronized(this@StatisticsHelper) {
            // When there are no readings at all, only noDataCallback and dataLoadFinished are
            // sent.
            if (ReadingPair().queryAll().isEmpty()) {
                uiThread {
                    callback?.noDataCallback()
                    callback?.dataLoadFinished()
                }
                return@doAsync
            }

            // Here selectedPerspective is matched against Perspective ordinals, but below it is
            // matched against DAY_INDEX to YEAR_INDEX, so the two numberings have to agree; an
            // unknown value falls back to day.
            val perspective = when (selectedPerspective) {
                Perspective.DAY.ordinal -> dayPerspective
                Perspective.WEEK.ordinal -> weekPerspective
                Perspective.MONTH.ordinal -> monthPerspective
                Perspective.YEAR.ordinal -> yearPerspective
                else -> dayPerspective
            }

            val dataSet = perspective.dataSet

            uiThread {
                callback?.hasDataCallback()
            }

            // Example with a data set of 5: forLastIndex gives 4, an index pushed to 7 by next
            // becomes 4, and -1 becomes 0.
            if (forLastIndex)
                selectedIndexInPerspective = dataSet.size - 1
            selectedIndexInPerspective = when {
                selectedIndexInPerspective < 0 -> 0
                selectedIndexInPerspective > dataSet.size - 1 -> dataSet.size - 1
                else -> selectedIndexInPerspective
            }

            // The branches below cast this entry to the data type of their perspective.
            currentData = dataSet[selectedIndexInPerspective]

            // latestDataDate is the current moment, so the current period is the latest one that
            // counts.
            val firstReadingPairDate = ReadingPair.getFirstReadingPairDate()
            val latestDataDate = Calendar.getInstance()

            // maxDate and minDate both start from dateSelected after with(). Each branch then
            // makes maxDate the start of the window and minDate its end.
            val maxDate = Calendar.getInstance()
            maxDate.time = dateSelected.time
            maxDate.with()

            var minDate = Calendar.getInstance()
            minDate.time = dateSelected.time
            minDate.with()

            // The same pair is computed for every perspective before the branch is chosen, and it
            // is passed on to setupView in this order.
            val (nextEnabled, previousEnabled) = getPreviousNextEnabled(this@StatisticsHelper.selectedPerspective, dateSelected, firstReadingPairDate, latestDataDate)

            when (this@StatisticsHelper.selectedPerspective) {
                DAY_INDEX -> {
                    // sentinel when the day has no readings
                    val totalUVExposureForDay = (currentData as DayData).agtDayData.run {
                        if (numOfReadingPairs > 0) totalUVExposure else -Int.MAX_VALUE
                    }
                    // A day window ends one day after its start.
                    minDate.add(Calendar.DATE, 1)

                    // The window start is moved forward to the first reading date when that date
                    // is later. For example, if the first reading falls on the 10th and the week
                    // starts on the 8th, the window starts on the 10th.
                    val firstDateForData = checkAndSetFirstDateForData(firstReadingPairDate, maxDate)
                    // The two instants are joined with no separator, so 1000 and 2000 give
                    // "10002000". Because the key holds only the window, a changed showData reuses
                    // the stored list and filterTrends runs on every load.
                    val cacheKey = "" + firstDateForData.timeInMillis + minDate.timeInMillis
                    if (!trendsDataCache.containsKey(cacheKey)) {
                        val locationData = LocationData.getLocationDayData(firstDateForData.timeInMillis, minDate.timeInMillis)
                        trendsDataCache[cacheKey] = Trend.run { locationData.getDayTrends(callback?.getContext(), totalUVExposureForDay) }
                    }

                    // The entry is present here, either from an earlier load or from the line
                    // above.
                    val trends = filterTrends(trendsDataCache[cacheKey]!!)

                    // The view updates only while canShowData is true; otherwise dataLoadFinished
                    // is not sent either.
                    uiThread {
                        if (callback?.canShowData() == true) {
                            setupView(trends, nextEnabled to previousEnabled, onViewUpdated)
                            callback?.dataLoadFinished()
                        }
                    }
                }
                WEEK_INDEX -> {
                    // The week window runs from setToWeeksFirstDay on maxDate to the calendar that
                    // lastDayOfWeekStartingWith returns.
                    maxDate.setToWeeksFirstDay()
                    minDate = maxDate.lastDayOfWeekStartingWith()
                    minDate.with(23, 59, 59, 99)

                    val firstDateForData = checkAndSetFirstDateForData(firstReadingPairDate, maxDate)
                    val cacheKey = "" + firstDateForData.timeInMillis + minDate.timeInMillis
                    if (!trendsDataCache.containsKey(cacheKey)) {
                        // This is computed only on a cache miss. The cast requires the week
                        // perspective's data set to hold WeekData.
                        val riskDays = (currentData as WeekData).getRiskDays(dateSelected)
                        val locationData = LocationData.getLocationNonDayData(firstDateForData.timeInMillis, minDate.timeInMillis)
                        trendsDataCache[cacheKey] = Trend.run { locationData.getAggregateTrends(callback?.getContext(), riskDays) }
                    }

                    val trends = filterTrends(trendsDataCache[cacheKey]!!)

                    // As in the day branch, nothing is shown and dataLoadFinished is not sent
                    // unless canShowData is true.
                    uiThread {
                        if (callback?.canShowData() == true) {
                            setupView(trends, nextEnabled to previousEnabled, onViewUpdated)
                            callback?.dataLoadFinished()
                        }
                    }
                }
                MONTH_INDEX -> {
                    // A month window runs from day 1 to getActualMaximum; February of a leap year
                    // ends on the 29th.
                    maxDate.set(Calendar.DATE, 1)
                    minDate.set(Calendar.DATE, minDate.getActualMaximum(Calendar.DATE))
                    minDate.with(23, 59, 59, 99)

                    val firstDateForData = checkAndSetFirstDateForData(firstReadingPairDate, maxDate)
                    val cacheKey = "" + firstDateForData.timeInMillis + minDate.timeInMillis
                    if (!trendsDataCache.containsKey(cacheKey)) {
                        // The cast requires MonthData in the month perspective's data set.
                        val riskDays = (currentData as MonthData).getRiskDays(dateSelected)
                        val locationData = LocationData.getLocationNonDayData(firstDateForData.timeInMillis, minDate.timeInMillis)
                        trendsDataCache[cacheKey] = Trend.run { locationData.getAggregateTrends(callback?.getContext(), riskDays) }
                    }

                    val trends = filterTrends(trendsDataCache[cacheKey]!!)

                    uiThread {
                        if (callback?.canShowData() == true) {
                            setupView(trends, nextEnabled to previousEnabled, onViewUpdated)
                            callback?.dataLoadFinished()
                        }
                    }
                }
                YEAR_INDEX -> {
                    // A year window runs from January 1 to December 31, since Calendar months
                    // count from 0.
                    maxDate.set(Calendar.MONTH, 0)
                    maxDate.set(Calendar.DATE, 1)
                    minDate.set(Calendar.MONTH, 11)
                    minDate.set(Calendar.DATE, 31)
                    minDate.with(23, 59, 59, 99)

                    val firstDateForData = checkAndSetFirstDateForData(firstReadingPairDate, maxDate)
                    val cacheKey = "" + firstDateForData.timeInMillis + minDate.timeInMillis
                    if (!trendsDataCache.containsKey(cacheKey)) {
                        // The cast requires YearData in the year perspective's data set.
                        val riskDays = (currentData as YearData).getRiskDays(dateSelected)
                        val locationData = LocationData.getLocationNonDayData(firstDateForData.timeInMillis, minDate.timeInMillis)
                        trendsDataCache[cacheKey] = Trend.run { locationData.getAggregateTrends(callback?.getContext(), riskDays) }
                    }

                    val trends = filterTrends(trendsDataCache[cacheKey]!!)

                    uiThread {
                        if (callback?.canShowData() == true) {
                            setupView(trends, nextEnabled to previousEnabled, onViewUpdated)
                            callback?.dataLoadFinished()
                        }
                    }
                }
            }
        } }
    }

    /**
     * Returns whichever is later: a with()-adjusted copy of the first reading date, or the window
     * start itself (the same object, not a copy).
     */
    private fun checkAndSetFirstDateForData(initialReadingDate: Calendar, firstDataDate: Calendar): Calendar {
        val maxInitialDate = Calendar.getInstance().apply {
            time = initialReadingDate.time
            with()
        }
        return if (maxInitialDate.after(firstDataDate)) {
            maxInitialDate
        } else {
            firstDataDate
        }
    }

    /**
     * Always returns a new list, so the cached list is never handed out. A single choice picks a
     * fixed position in the trend list, which does not follow the enum order: AQI is at 2 and
     * POLLEN at 3. ALL, or no callback, keeps every trend, and so does any exception, such as a
     * list shorter than the position.
     */
    private fun filterTrends(trends: List<Trend>): List<Trend> {
        val filtered = ArrayList<Trend>()
        try {
            when(callback?.showData()) {
                ShowData.UV_DOSE -> filtered.add(trends[0])
                ShowData.UV_INDEX -> filtered.add(trends[1])
                ShowData.AQI -> filtered.add(trends[2])
                ShowData.POLLEN -> filtered.add(trends[3])
                ShowData.TEMPERATURE -> filtered.add(trends[4])
                ShowData.HUMIDITY -> filtered.add(trends[5])
                else -> filtered.addAll(trends)
            }
        } catch (e: Exception) {
            filtered.addAll(trends)
        }

        return filtered
    }

    /**
     * Trends are handed over first, then onViewUpdated receives the label for the current
     * selection and the pair's elements in order.
     */
    private fun setupView(trends: List<Trend>, previousNextEnable: Pair<Boolean, Boolean>, onViewUpdated: (dateText: String, nextEnabled: Boolean, previousEnabled: Boolean) -> Unit) {
        callback?.setTrends(trends)
        onViewUpdated(getDateText(selectedPerspective, dateSelected), previousNextEnable.first, previousNextEnable.second)
    }

    companion object {
        /**
         * These values double as Perspective ordinals in prepareDataForPerspective.
         */
        const val DAY_INDEX = 0
        const val WEEK_INDEX = 1
        const val MONTH_INDEX = 2
        const val YEAR_INDEX = 3

        /**
         * The choices that callback.showData() returns to filterTrends.
         */
        enum class ShowData {
            ALL, UV_DOSE, UV_INDEX, POLLEN, AQI, TEMPERATURE, HUMIDITY
        }

        /**
         * Leaves the year out only when the date falls in the current year.
         */
        private fun getTrendsDayDate(date: Calendar): String {
            val today = Calendar.getInstance()
            return if (date.equalYear(today))
                date.MMM_DD
            else
                date.MMM_DD_YYYY
        }

        /**
         * Works on a copy, so the caller's date is not moved to the start of its week.
         */
        private fun getTrendsWeekDate(date: Calendar): String {
            val fromDate = Calendar.getInstance()
            fromDate.time = date.time
            fromDate.setToWeeksFirstDay()
            val toDate = fromDate.lastDayOfWeekStartingWith()

            return if (fromDate.equalMonth(toDate))
            // "5 - 11 December"
                fromDate.DD + " - " + toDate.DD + " " + toDate.MMMM
            else if (fromDate.equalYear(toDate))
            // "5 November - 11 December"
                fromDate.DD + " " + fromDate.MMMM + " - " + toDate.DD + " " + toDate.MMMM
            else
            // "5 November 2017 - 11 December 2017"
                fromDate.DD + " " + fromDate.MMMM + " " + fromDate.YYYY + " - " + toDate.DD + " " + toDate.MMMM + " " + toDate.YYYY
        }

        /**
         * 0 when both fall on the same day, 1 when selectedDate is the day before date, -1 otherwise.
         */
        private fun dayDifference(date: Calendar, selectedDate: Calendar): Int {
            // Example: with a selected date of 31 December and today 1 January, dayAfter is 1
            // January of the next year and matches, giving 1. Comparing YEAR as well stops the
            // same day-of-year in another year from matching.
            val dayAfter = Calendar.getInstance()
            dayAfter.timeInMillis = selectedDate.timeInMillis
            dayAfter.add(Calendar.DATE, 1)
            return when {
                selectedDate.get(Calendar.YEAR) == date.get(Calendar.YEAR) && selectedDate.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR) -> 0
                dayAfter.get(Calendar.YEAR) == date.get(Calendar.YEAR) && dayAfter.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR) -> 1
                else -> -1
            }
        }

        /**
         * 0 when both fall in the same week, 1 when selectedDate is in the week before date's, -1
         * otherwise. Dates less than 7 days apart with the same week number share a week.
         */
        private fun weekDifference(date: Calendar, selectedDate: Calendar): Int {
            // WEEK_OF_YEAR repeats every year, so the seven-day limit stops dates a year apart
            // from counting as the same week; weekAfter is seven days after the selected date.
            val weekAfter = Calendar.getInstance()
            weekAfter.timeInMillis = selectedDate.timeInMillis
            weekAfter.add(Calendar.WEEK_OF_YEAR, 1)
            val sameWeek = { a: Calendar, b: Calendar ->
                Math.abs(a.timeInMillis - b.timeInMillis) < 7 * 24 * 60 * 60 * 1000L && a.get(Calendar.WEEK_OF_YEAR) == b.get(Calendar.WEEK_OF_YEAR)
            }
            return when {
                sameWeek(date, selectedDate) -> 0
                sameWeek(date, weekAfter) -> 1
                else -> -1
            }
        }

        /**
         * Compares the selected date with now. The two most recent periods get localized words
         * from languageContext, and other dates are formatted and upper-cased.
         */
        fun getDateText(selectedIndex: Int, dateSelected: Calendar): String {
            val selectedDate = Calendar.getInstance()
            selectedDate.timeInMillis = dateSelected.timeInMillis

            val date = Calendar.getInstance()
            return when (selectedIndex) {
                DAY_INDEX -> when (dayDifference(date, selectedDate)) {
                    0 -> UVPApp.appContext.languageContext.getString(R.string.today)
                    1 -> UVPApp.appContext.languageContext.getString(R.string.yesterday)
                    else -> getTrendsDayDate(selectedDate).toUpperCase()
                }

                WEEK_INDEX -> when (weekDifference(date, selectedDate)) {
                    0 -> UVPApp.appContext.languageContext.getString(R.string.this_week)
                    1 -> UVPApp.appContext.languageContext.getString(R.string.last_week)
                    else -> getTrendsWeekDate(selectedDate).toUpperCase()
                }

                // Months between now and the selection. For example, with now in January 2024 and
                // the selection in December 2023, 12 + 0 − 11 = 1, giving "last month"; a future
                // month gives a negative number and falls to the else case.
                MONTH_INDEX -> when ((date.get(Calendar.YEAR) - selectedDate.get(Calendar.YEAR)) * 12 + date.get(Calendar.MONTH) - selectedDate.get(Calendar.MONTH)) {
                    0 -> UVPApp.appContext.languageContext.getString(R.string.this_month)
                    1 -> UVPApp.appContext.languageContext.getString(R.string.last_month)
                    else -> if (selectedDate.equalYear(date)) selectedDate.MMMM.toUpperCase() else selectedDate.MMMMYYYY.toUpperCase()
                }

                // Any other difference, including a future year, shows the plain year.
                YEAR_INDEX -> when (date.get(Calendar.YEAR) - selectedDate.get(Calendar.YEAR)) {
                    0 -> UVPApp.appContext.languageContext.getString(R.string.this_year)
                    1 -> UVPApp.appContext.languageContext.getString(R.string.last_year)
                    else -> selectedDate.YYYY
                }

                else -> ""
            }
        }

        /**
         * Works on copies, so the caller's calendars stay as they were. For the given perspective,
         * the first element is true when the selected date is after the first reading date, and
         * the second is true when it is before lastDate; an unknown index gives false for both.
         */
        fun getPreviousNextEnabled(selectedIndex: Int, dateSelected: Calendar, firstDate: Calendar, lastDate: Calendar): Pair<Boolean, Boolean> {
            val selectedDate = Calendar.getInstance()
            selectedDate.timeInMillis = dateSelected.timeInMillis
            selectedDate.with()

            val initialDataDate = Calendar.getInstance()
            initialDataDate.timeInMillis = firstDate.timeInMillis
            initialDataDate.with()

            val latestDataDate = Calendar.getInstance()
            latestDataDate.timeInMillis = lastDate.timeInMillis
            latestDataDate.with()

            return when (selectedIndex) {
                DAY_INDEX -> {
                    selectedDate.after(initialDataDate) to selectedDate.before(latestDataDate)
                }

                WEEK_INDEX -> {
                    selectedDate.afterWeek(initialDataDate) to selectedDate.beforeWeek(latestDataDate)
                }

                MONTH_INDEX -> {
                    selectedDate.afterMonth(initialDataDate) to selectedDate.beforeMonth(latestDataDate)
                }

                YEAR_INDEX -> {
                    selectedDate.afterYear(initialDataDate) to selectedDate.beforeYear(latestDataDate)
                }

                else -> false to false
            }
        }
    }
}
