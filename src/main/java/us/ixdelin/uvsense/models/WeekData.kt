/*
 * Groups the DAY perspective's per-day records into calendar-week buckets and exposes each bucket
 * through the PerspectiveData contract. getList builds one WeekData per distinct week key. Each
 * instance works out its label, activities, average exposure and risk-day counts from its sorted
 * day list or from a database query, and every getter recomputes on each access.
 */
package us.ixdelin.uvsense.models

import com.github.mikephil.charting.data.Entry
import com.vicpin.krealmextensions.queryAll
import khronos.Duration
import khronos.minus
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.DDMMYYYY
import us.ixdelin.uvsense.extensions.date
import us.ixdelin.uvsense.extensions.equalWeek
import us.ixdelin.uvsense.extensions.firstDayOfWeek
import us.ixdelin.uvsense.extensions.isInWeekStartingOn
import us.ixdelin.uvsense.extensions.isSame
import us.ixdelin.uvsense.extensions.lastDayOfWeekStartingWith
import us.ixdelin.uvsense.extensions.localizedPattern
import us.ixdelin.uvsense.extensions.yyyyMMDD
import us.ixdelin.uvsense.utils.Log
import java.util.Calendar
import java.util.Date

class WeekData(val startDate: Date, val daywiseData: List<DayData>) : PerspectiveData {

    companion object {

        fun getList(): List<WeekData> {
            Log.e("Perspective", "WeekData.list Invoked.")
            val daywiseData = Perspective.DAY.dataSet.map { it as DayData }
            // Each key is the formatted week start, so all days of one week share a key. groupBy
            // keeps first-seen order, so weeks come out in the order the DAY data set first
            // reaches them.
            val map = daywiseData.groupBy { it.agtDayData.date.firstDayOfWeek.DDMMYYYY }
            return map.map {
                // Every group has at least one element, so index 0 always exists. The day list is
                // a copy sorted by date.
                WeekData(it.value[0].agtDayData.date.firstDayOfWeek, it.value.sortedBy { it.agtDayData.date }.toMutableList())
            }
        }
    }

    //region PerspectiveData Implementation
    override val dateText: String
        get() {
            val endDate = startDate.lastDayOfWeekStartingWith()
            return if (startDate.isSame(Date().firstDayOfWeek)) {
                UVPApp.appContext.languageContext.getString(R.string.this_week)
            } else if (startDate.isSame((Date() - Duration(Calendar.DAY_OF_YEAR, 7)).firstDayOfWeek)) {
                UVPApp.appContext.languageContext.getString(R.string.last_week)
            } else {
                "${startDate.localizedPattern} - ${endDate.localizedPattern}"
            }
        }

    override val events: MutableList<Entry>
        get() = mutableListOf()

    val performedActivities: List<PerformedActivity>
        get() {
            // Loads every PerformedActivity record on each access and filters by stop timestamp in
            // memory.
            val activities = PerformedActivity().queryAll()
            return activities.filter { it.stoppedAtMS.toLong().date.isInWeekStartingOn(startDate) }
        }

    override val compositeActivities: List<CompositeActivityData>
        get() = CompositeActivityData.listFor(performedActivities)

    override val daySectionDistribution: DaySectionDistribution
        get() = DaySectionDistribution(mutableListOf())

    override fun getRiskDaysCount(data: Map<String, List<DayData>>): Pair<Int, Int> {
        return super.getRiskDaysCount(data)
    }

    //endregion

    val avgGainPercent: Int
        get() {
            // Only days with reading pairs are counted, but the sum below adds every day's
            // exposure. For example, exposures 30, 0, 60 with pair counts 2, 0, 3 give 90 / 2 = 45
            // by integer division.
            val rDataCount = daywiseData.map { if (it.agtDayData.numOfReadingPairs != 0) 1 else 0 }.sum()
            if (rDataCount != 0) {
                return daywiseData.map { it.agtDayData.totalUVExposure }.sum() / rDataCount
            } else {
                return 0
            }
        }


    fun getRiskDays(selectedDate: Calendar): Pair<Int, Int> {

        // Keeps only the days in selectedDate's week, then groups them by day so that several
        // records for one day share a list before counting.
        val filteredDW = daywiseData.filter { selectedDate.equalWeek(it.agtDayData.date) }
        val data = filteredDW.groupBy { it.agtDayData.date.yyyyMMDD }
        return getRiskDaysCount(data)

    }

}
