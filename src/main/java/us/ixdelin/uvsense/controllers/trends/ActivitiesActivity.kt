/*
 * Shows the list of composite activities passed in the launching Intent under the title it also
 * received. Tapping a row opens PerformedActivitiesActivity with that row's activity id, its
 * performed activities and the title.
 */
package us.ixdelin.uvsense.controllers.trends

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import kotlinx.android.synthetic.main.activity_activities.*

import org.jetbrains.anko.startActivity

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.controllers.userActivities.PerformedActivitiesActivity
import us.ixdelin.uvsense.models.CompositeActivityData

class ActivitiesActivity : LocationPermissionBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activities)
        this.setup()
        setListeners()
    }

    private fun setListeners() {
        back_button.setOnClickListener {
            finish()
        }
    }

    private fun setup() {
        // The header shows the logo in place of its title text.
        header_title.visibility = View.GONE
        iv_header_logo.visibility = View.VISIBLE

        val titleFromTrends = intent.getStringExtra("title")
        tv_title_from_trends.text = titleFromTrends
        // The list and title come only from the Intent extras "compositeActivitiesList" and
        // "title".
        val compositeActivities = intent.getParcelableArrayListExtra<CompositeActivityData>("compositeActivitiesList")
        this.list.layoutManager = LinearLayoutManager(this)
        // The row index from the adapter is ignored; the title passed on is the date text set on
        // the adapter below.
        this.list.adapter = CompositeActivitiesAdapter(compositeActivities) { dateText, compositeActivityData, index ->
            startActivity<PerformedActivitiesActivity>("userActivityId" to compositeActivityData.userActivity.id, "performedActivities" to compositeActivityData.performedActivities,"titleFromTrends" to dateText)
        }
        (list.adapter as CompositeActivitiesAdapter).setDateText(titleFromTrends)

    }

    override fun resetAllText() {}

    /**
     * Returning true allows full-screen notifications on this screen.
     */
    override fun canShowFullScreenNotification(): Boolean {
        return true
    }
}
