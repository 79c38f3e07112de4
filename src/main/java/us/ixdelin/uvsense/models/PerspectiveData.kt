package us.ixdelin.uvsense.models

import com.github.mikephil.charting.data.Entry

/**
 * One page of a Perspective: a day, week, month or year of data.
 */
interface PerspectiveData {
    val dateText: String
    val events: List<Entry>
    val compositeActivities: List<CompositeActivityData>
    val daySectionDistribution: DaySectionDistribution

    /**
     * Days with readings, keyed by date: (safe days, high-risk UV dose days). Days without a
     * reading pair count in neither.
     */
    fun getRiskDaysCount(data: Map<String, List<DayData>>): Pair<Int, Int> {
        var safe = 0
        var highRisk = 0
        data.values.forEach { days ->
            val withReadings = days.filter { it.agtDayData.numOfReadingPairs != 0 }
            if (withReadings.isEmpty()) return@forEach
            if (withReadings.any { it.agtDayData.isHighRiskUvDose }) highRisk++ else safe++
        }
        return Pair(safe, highRisk)
    }
}
