/*
 * Groups one calendar month of DayData under the month's first day and derives month-level values
 * for the PerspectiveData interface: a label, performed activities, an average exposure, risk-day
 * counts and per-day UV values. Instances come from the companion's list, which buckets the day
 * perspective's data set by month. Most properties recompute on each read, and activities query
 * Realm each time; only the per-day UV helper is built once and then reused.
 */
package us.ixdelin.uvsense.models

import com.github.mikephil.charting.data.Entry
import com.vicpin.krealmextensions.queryAll
import khronos.Duration
import khronos.minus
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.equalMonth
import us.ixdelin.uvsense.extensions.DDMMYYYY
import us.ixdelin.uvsense.extensions.firstDayOfMonth
import us.ixdelin.uvsense.extensions.MMMM
import us.ixdelin.uvsense.extensions.MMMMYYYY
import us.ixdelin.uvsense.extensions.date
import us.ixdelin.uvsense.extensions.yyyyMMDD
import us.ixdelin.uvsense.extensions.isInMonthStartingOn
import us.ixdelin.uvsense.extensions.isSame
import us.ixdelin.uvsense.extensions.isSameYear
import us.ixdelin.uvsense.utils.Log
import java.util.Calendar
import java.util.Date

class MonthData(val startDate: Date, val daywiseData: List<DayData>) : PerspectiveData {
    private var groupedDayHelper: GroupedDayHelper? = null

    override val dateText: String
        get() = when {
            // Branches are checked in order, so a start date in last month gets the last_month
            // text even though it also falls in the current year.
            startDate.isSame(Date().firstDayOfMonth) -> UVPApp.appContext.languageContext.getString(R.string.this_month)
            startDate.isSame(Date().minus(Duration(Calendar.MONTH, 1)).firstDayOfMonth) -> UVPApp.appContext.languageContext.getString(
                R.string.last_month
            )
            startDate.isSameYear(Date()) -> startDate.MMMM.toUpperCase()
            else -> startDate.MMMMYYYY.toUpperCase()
        }

    override val events: List<Entry> get() = ArrayList()

    /**
     * Loads every stored PerformedActivity and keeps those whose stop time, in milliseconds, falls
     * in the month beginning at startDate.
     */
    val performedActivities: List<PerformedActivity>
        get() = PerformedActivity().queryAll().filter { it.stoppedAtMS.toLong().date.isInMonthStartingOn(startDate) }

    override val compositeActivities: List<CompositeActivityData>
        get() = CompositeActivityData.listFor(performedActivities)

    override val daySectionDistribution: DaySectionDistribution get() {
        return DaySectionDistribution(ArrayList())
    }

    // Total UV exposure averaged over the days that have at least one reading pair
    val avgGainPercent: Int
        get() {
            // Days with zero reading pairs do not count as divisors, so totals 30, 0 and 45 over
            // three days, with the middle day empty, give 75 / 2 = 37 after integer division.
            val daysWithData = daywiseData.count { it.agtDayData.numOfReadingPairs != 0 }
            return if (daysWithData != 0) daywiseData.sumBy { it.agtDayData.totalUVExposure } / daysWithData else 0
        }

    /**
     * Only days in the same month as selectedDate are kept, keyed by their yyyyMMDD string, before
     * getRiskDaysCount counts them.
     */
    fun getRiskDays(selectedDate: Calendar): Pair<Int, Int> {
        val mapByDate = (daywiseData.filter {
            selectedDate.equalMonth(it.agtDayData.date)
        }).groupBy {
            it.agtDayData.date.yyyyMMDD
        }
        return getRiskDaysCount(mapByDate)
    }

    val dayWiseUVValues: List<Float>
        get() {
            // The helper is built on first access and reused afterwards; daywiseData is a val, so
            // the cached helper always matches it.
            if (groupedDayHelper == null) {
                groupedDayHelper = GroupedDayHelper(daywiseData)
            }
            return groupedDayHelper!!.getDayWiseUVValuesForMonth()
        }

    companion object {
        val list: List<MonthData>
            get() {
                Log.e("Perspective", "MonthData.list Invoked.")

                // Every DAY data set element must be a DayData, or the cast throws; months are
                // keyed by the DDMMYYYY text of their first day.
                val dayDatas = Perspective.DAY.dataSet.map { it as DayData }
                val groupedDayDatas: Map<String, List<DayData>> = dayDatas.groupBy { it.agtDayData.date.firstDayOfMonth.DDMMYYYY }

                return groupedDayDatas.map { (_, dayDatas) ->
                    val firstDayOfMonth = dayDatas[0].agtDayData.date.firstDayOfMonth
                    val sortedDayDatas = dayDatas.sortedBy { it.agtDayData.date }
                    MonthData(firstDayOfMonth, sortedDayDatas.toMutableList())
                }
            }
    }
}
