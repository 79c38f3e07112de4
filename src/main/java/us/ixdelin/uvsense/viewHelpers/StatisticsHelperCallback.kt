/*
 * Hooks that report when loading starts and ends, whether data is present, when setup finishes and
 * the trends found, and that answer whether and what data to show.
 */
package us.ixdelin.uvsense.viewHelpers

import android.content.Context
import us.ixdelin.uvsense.controllers.trends.Trend

interface StatisticsHelperCallback {
    fun hasDataCallback()
    fun noDataCallback()
    fun dataLoadStarted()
    fun dataLoadFinished()
    fun setupFinished()
    fun canShowData() : Boolean
    fun showData() : StatisticsHelper.Companion.ShowData
    fun setTrends(trends : List<Trend>)
    fun getContext() : Context?

}
