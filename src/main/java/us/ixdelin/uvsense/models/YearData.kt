/*
 * Groups the DAY perspective's per-day records into calendar-year buckets and exposes each one
 * through PerspectiveData, in the same way as the weekly model. getList yields one YearData per
 * distinct year-start key. The label, activity list, average exposure and risk-day counts are
 * recomputed on each access, while the month list is cached after it is first read from the MONTH
 * data set.
 */
package us.ixdelin.uvsense.models

import com.github.mikephil.charting.data.Entry
import com.vicpin.krealmextensions.queryAll
import khronos.Duration
import khronos.minus
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.DDMMYYYY
import us.ixdelin.uvsense.extensions.YYYY
import us.ixdelin.uvsense.extensions.date
import us.ixdelin.uvsense.extensions.equalYear
import us.ixdelin.uvsense.extensions.firstDayOfYear
import us.ixdelin.uvsense.extensions.isInYearStartingOn
import us.ixdelin.uvsense.extensions.isSame
import us.ixdelin.uvsense.extensions.isSameYear
import us.ixdelin.uvsense.extensions.yyyyMMDD
import us.ixdelin.uvsense.utils.Log
import java.util.Calendar
import java.util.Date

class YearData(val startDate: Date, val daywiseData: List<DayData>) : PerspectiveData {

    companion object {

        fun getList(): List<YearData> {
            Log.e("Perspective", "YearData.list Invoked.")
            val daywiseData = Perspective.DAY.dataSet.map { it as DayData }

            // Each day is keyed by its formatted year start, and groupBy keeps first-seen order,
            // so years appear in the order the DAY data set first reaches them.
            val map = daywiseData.groupBy { it.agtDayData.date.firstDayOfYear.DDMMYYYY }
            return map.map {
                // Every group has at least one element, so index 0 always exists. All members
                // share the same year start.
                YearData(it.value[0].agtDayData.date.firstDayOfYear, it.value.sortedBy { it.agtDayData.date }.toMutableList())
            }

        }
    }


    //region PerspectiveData Implementation
    override val dateText: String
        get() {
            return if (startDate.isSameYear(Date())) {
                UVPApp.appContext.languageContext.getString(R.string.this_year)
            } else if (startDate.isSame((Date() - Duration(Calendar.YEAR, 1)).firstDayOfYear)) {
                UVPApp.appContext.languageContext.getString(R.string.last_year)
            } else {
                startDate.YYYY
            }
        }

    override val events: MutableList<Entry>
        get() = mutableListOf()

    val performedActivities: List<PerformedActivity>
        get() {
            val activities = PerformedActivity().queryAll()
            // Queries all PerformedActivity records on every access and keeps those whose stop
            // timestamp falls within this year.
            return activities.filter { it.stoppedAtMS.toLong().date.isInYearStartingOn(startDate) }
        }

    override val compositeActivities: List<CompositeActivityData>
        get() = CompositeActivityData.listFor(performedActivities)

    override val daySectionDistribution: DaySectionDistribution
        get() = DaySectionDistribution(mutableListOf())


    val avgGainPercent: Int
        get() {

            val rDataCount = daywiseData.map { if (it.agtDayData.numOfReadingPairs != 0) 1 else 0 }.sum()
            if (rDataCount != 0) {
                // This is an integer average over only the days that have reading pairs, although
                // days without pairs still add their exposure. For example, 30, 0, 60 with pair
                // counts 2, 0, 3 give 90 / 2 = 45.
                return daywiseData.map { it.agtDayData.totalUVExposure }.sum() / rDataCount
            } else {
                return 0
            }
        }

    override fun getRiskDaysCount(data: Map<String, List<DayData>>): Pair<Int, Int> {
        return super.getRiskDaysCount(data)
    }

    //endregion

    //region Custom
    private var cachedMonthWiseData: MutableList<MonthData>? = null
    val monthWiseData: MutableList<MonthData>
        get() {
            // After the first read the same mutable list is returned. Later changes to the MONTH
            // data set are therefore not seen, and edits by callers change the cache.
            cachedMonthWiseData?.let { return it }
            val months = Perspective.MONTH.dataSet.map { it as MonthData }.filter { it.startDate.isSameYear(this.startDate) }
            cachedMonthWiseData = months.toMutableList()
            return cachedMonthWiseData!!
        }

    fun getRiskDays(selectedDate: Calendar): Pair<Int, Int> {

        // Keeps only the days in selectedDate's year, then keys them by day so that repeated
        // records for one day are counted together.
        val filteredDW = daywiseData.filter { selectedDate.equalYear(it.agtDayData.date) }
        val data = filteredDW.groupBy { it.agtDayData.date.yyyyMMDD }
        return getRiskDaysCount(data)

    }

    //endregion
}
