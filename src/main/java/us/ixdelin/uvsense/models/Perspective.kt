package us.ixdelin.uvsense.models

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp

/**
 * The periods the trends and charts page through. Each dataSet is built on first use and kept
 * until clearAllCachedData.
 */
enum class Perspective(private val currentTextId: Int) {
    DAY(R.string.today), WEEK(R.string.this_week), MONTH(R.string.this_month), YEAR(R.string.this_year);

    private var cachedDataSet: List<PerspectiveData>? = null

    val dataSet: List<PerspectiveData>
        @Synchronized get() = cachedDataSet ?: when (this) {
            DAY -> DayData.list
            WEEK -> WeekData.getList()
            MONTH -> MonthData.list
            YEAR -> YearData.getList()
        }.also { cachedDataSet = it }

    // Shown when the data set is empty
    val currentDisplayText: String
        get() = UVPApp.appContext.languageContext.getString(currentTextId)

    companion object {
        fun clearAllCachedData() = values().forEach { it.cachedDataSet = null }
    }
}
