/*
 * Shows every recorded session of one user activity as a list, with a time-of-day breakdown, an
 * overview card and a daily UV-gain chart. onCreate copies the full list from the intent into a
 * second list that the RecyclerView adapter holds by reference, then fills the breakdown and draws
 * the card. Picking a time range filters the full list into that shared list in place, notifies
 * the adapter and redraws the card and chart. The breakdown is computed once from the full list
 * and is not refreshed when the range changes.
 */
package us.ixdelin.uvsense.controllers.userActivities

import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry

import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.math.roundToInt

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk25.coroutines.onClick

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.BaseActivity
import us.ixdelin.uvsense.extensions.daysFromToday
import us.ixdelin.uvsense.extensions.HHMMA
import us.ixdelin.uvsense.extensions.MMDDYYYY
import us.ixdelin.uvsense.extensions.startOfDay
import us.ixdelin.uvsense.extensions.isNotEmpty
import us.ixdelin.uvsense.extensions.setUpAndPlot
import us.ixdelin.uvsense.extensions.setupAndPlotParamData
import us.ixdelin.uvsense.models.PerformedActivity
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.models.UserActivity
import us.ixdelin.uvsense.utils.Do
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.timeOfDayMapper
import us.ixdelin.uvsense.views.CustomFontTextView
import us.ixdelin.uvsense.views.TimeRange
import us.ixdelin.uvsense.views.TimeRangeSelectorView

class PerformedActivitiesActivity: BaseActivity() {

    /**
     * Unfiltered sessions from the intent; every range filter starts again from this list.
     */
    private var performedActivities: ArrayList<PerformedActivity>? = null
    private var userActivity: UserActivity ?= null
    /**
     * The adapter keeps this exact instance, so it must be cleared and refilled, never reassigned,
     * or the list stops reflecting the selected range.
     */
    private val performedActivitiesAdapterData = ArrayList<PerformedActivity>()

    /**
     * Decides which chart is drawn and where its x axis starts; AllTime starts the chart at the
     * user's creation date.
     */
    private var selectedTimeRange =  TimeRange.AllTime

    override fun canShowFullScreenNotification(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_performed_activities)

        // A non-empty title hides the range selector, so the list then always shows the full,
        // unfiltered data.
        intent.getStringExtra("titleFromTrends")?.let { titleToDisplay ->
            if (titleToDisplay.isNotEmpty()) {
                Log.e("PerformedActivities", "making title visible: $titleToDisplay")
                findViewById<FrameLayout>(R.id.tv_title_from_trends_wrapper).visibility = View.VISIBLE
                findViewById<CustomFontTextView>(R.id.tv_title_from_trends).text = titleToDisplay
                findViewById<TimeRangeSelectorView>(R.id.time_range_selector_view).visibility = View.GONE
            }
        }

        val userActivityId = intent.getStringExtra("userActivityId")
        performedActivities = intent.getParcelableArrayListExtra("performedActivities")
        // Without the extra, onCreate stops after inflating the layout, leaving the list, charts
        // and back button unwired.
        if((performedActivities != null)) {
            performedActivitiesAdapterData.addAll(performedActivities!!)
        }
        else
            return


        // Must run after performedActivities is set, because it reads that field directly.
        setTimeofDayInfo()


        userActivity = UserActivity.forId(userActivityId)
        findViewById<CustomFontTextView>(R.id.header_title).text = userActivity?.displayName?.toUpperCase()
        findViewById<TimeRangeSelectorView>(R.id.time_range_selector_view).setListener { tr -> updateList(tr)}
        findViewById<RecyclerView>(R.id.list).run {
            layoutManager = LinearLayoutManager(this@PerformedActivitiesActivity)
            // The tapped item is passed on to the detail screen; the index argument is not used.
            adapter = PerformedActivitiesActivityAdapter(userActivity!!, performedActivitiesAdapterData) { performedActivity: PerformedActivity, i: Int ->
                startActivity<PerformedActivityDetailActivity>("performedActivity" to performedActivity)
            }
        }
        // The list sits inside a NestedScrollView, so turning off its own nested scrolling lets
        // the outer view scroll the whole page.
        findViewById<RecyclerView>(R.id.list).isNestedScrollingEnabled = false

        updateOverviewCard()

        findViewById<ImageView>(R.id.back_button).onClick { finish() }
    }

    /**
     * Sums uvGain per timeOfDay string, then writes each bucket's share of the total as a
     * truncated percentage, with night and late night added together. Keys are matched against
     * localized strings, so timeOfDay must equal those texts. Example: morning 30, afternoon 50,
     * night 20 gives total 100 and shows 30, 50, 0, 20. Three equal buckets show 33 each, so
     * shares can add up to less than 100. A zero total yields NaN, which toInt turns into 0.
     */
    private fun setTimeofDayInfo() {
        val morning = UVPApp.appContext.languageContext.getString(R.string.morning)
        val afternoon = UVPApp.appContext.languageContext.getString(R.string.afternoon)
        val evening = UVPApp.appContext.languageContext.getString(R.string.evening)
        val night = UVPApp.appContext.languageContext.getString(R.string.night)
        val lateNight = UVPApp.appContext.languageContext.getString(R.string.late_night)
        val list = LinkedHashMap<String, Float>()
        (performedActivities as ArrayList<PerformedActivity>).forEach {
            val timeOfDay = it.timeOfDay
            val uvGainPercent = it.uvGain
            // Repeated time-of-day values accumulate into one bucket, and the map keeps first-seen
            // order.
            if(list.containsKey(timeOfDay)){
                val currentUvGain = list[timeOfDay]
                list[timeOfDay] = ((currentUvGain ?: 0f) + uvGainPercent)
            }else{
                list[timeOfDay] = uvGainPercent
            }
        }


        val total = list.values.sum()
        val morningPercentage = ((list[morning]?: 0f)/total*100).toInt()
        findViewById<CustomFontTextView>(R.id.morning_percentage).text = morningPercentage.toString()
        val afternoonPercentage = ((list[afternoon]?: 0f)/total*100).toInt()
        findViewById<CustomFontTextView>(R.id.afternoon_percentage).text = afternoonPercentage.toString()
        val eveningPercentage = ((list[evening]?: 0f)/total*100).toInt()
        findViewById<CustomFontTextView>(R.id.evening_percentage).text = eveningPercentage.toString()
        val nightPercentage1 = ((list[night]?: 0f)/total*100).toInt()
        val nightPercentage2 = ((list[lateNight]?: 0f)/total*100).toInt()
        findViewById<CustomFontTextView>(R.id.night_percentage).text = (nightPercentage1+nightPercentage2).toString()
    }

    private fun updateOverviewCard() {
        // Read from the filtered list, so the average, count and chart scale follow the selected
        // range.
        val rawUVGainValues = performedActivitiesAdapterData.map { it.uvGainPercent }

        //  - if there is no activity OR the activities are so low that the graph doesn't reach 100%, let it end at 100%
        val maxUVValue = rawUVGainValues.maxOrNull() ?: 100f

        UVPApp.appContext.languageContext.let { context ->
            val count = performedActivitiesAdapterData.size
            // An empty range shows an average of 0 rather than calling average() on nothing, which
            // would give NaN.
            val avgUVGain = if (rawUVGainValues.isEmpty()) 0 else rawUVGainValues.average().roundToInt()
            val sessionsFormat = context.getString(R.string.Sessions)
            var sessions = String.format(Locale.ENGLISH, sessionsFormat, count)
            val session = context.getString(R.string.Session)
            // Counts of 0 and 1 both use the singular label.
            sessions = if(count<2) session else sessions

            findViewById<View>(R.id.overview_card).apply {
                findViewById<CustomFontTextView>(R.id.number_of_sessions).text = sessions
            }
            findViewById<ImageView>(R.id.activity_icon).setImageResource(userActivity!!.iconResource)
            findViewById<CustomFontTextView>(R.id.avg_uv_gain).text = String.format(Locale.ENGLISH,context.getString(R.string.AvgUV), avgUVGain)

            // UV gain summed per day, keyed by the number of days before today
            performedActivitiesAdapterData.groupBy { Date(it.startedAtMS.toLong()).startOfDay }.mapKeys { d -> d.key.daysFromToday }.let {
                // Each value becomes the total uvGainPercent for that day.
                it.mapValues {
                    it.value.map { activity -> activity.uvGainPercent }.sum()
                }
            }.let { uvGainDayMap ->
                val entries: List<Entry> = when (selectedTimeRange) {
                    // Builds 21 bars where only indices 7 to 13 carry data and the rest are zero
                    // padding on both sides. The offset is 6-(i-7): i=7 maps to 6 days ago and
                    // i=13 to today.
                    TimeRange.PastWeek -> {
                        (0..20).map { i ->
                            if(i in 0..6 || i in 14..20) {
                                Entry(i.toFloat(), 0f)
                            } else {
                                val dayOffset = (6-(i-7))
                                Entry(i.toFloat(), uvGainDayMap[dayOffset] ?: 0f)
                            }
                        }
                    }
                    else -> {
                        // One point per day from the start date to today, oldest first. If the
                        // start is 3 days ago, x=0..3 map to day offsets 3, 2, 1, 0.
                        val cal = Calendar.getInstance()
                        cal.timeInMillis = selectedTimeRange.fromTime
                        val calculatedFromDate = if (selectedTimeRange == TimeRange.AllTime) {
                            User.getDefault().createdAt
                        } else {
                            cal.time
                        }
                        val daysFromToday = calculatedFromDate.daysFromToday
                        (0..daysFromToday).map { i ->
                            val dayOffset = daysFromToday-i
                            Entry(i.toFloat(), uvGainDayMap[dayOffset] ?: 0f)
                        }
                    }
                }
                // Only one of the two charts is visible at a time.
                if (selectedTimeRange == TimeRange.PastWeek) {
                    findViewById<BarChart>(R.id.bar_chart_uv).run {
                        visibility = View.VISIBLE
                        this@PerformedActivitiesActivity.findViewById<LineChart>(R.id.line_chart_uv).visibility = View.GONE
                        // The bar chart is drawn after a 250 ms delay, using the entries captured
                        // at this call.
                        Do.after(250L) {
                            // The y axis runs from 0 to at least 100, rising to the largest single
                            // session gain when that is higher, with a limit line at 75%.
                            setUpAndPlot(entries, /*gradientStartColorRes =*/ R.color.grey_EEEEEE, gridColorRes = android.R.color.transparent, yLimitVal = 75f, yLimitLabel = getString(R.string.value_with_symbol,75.toString(), "%"), yLimitColor = R.color.colorLimitLine, yMin = 0f, yMax = if (maxUVValue < 100) 100f else maxUVValue)
                        }
                    }
                } else {
                    findViewById<BarChart>(R.id.bar_chart_uv).visibility = View.GONE
                    findViewById<LineChart>(R.id.line_chart_uv).run {
                        visibility = View.VISIBLE
                        setupAndPlotParamData(entries, yLimitVal = 75f, yLimitLabel = getString(R.string.value_with_symbol,75.toString(), "%"), yLimitColor = R.color.colorLimitLine, yMin = 0f, yMax = if (maxUVValue < 100) 100f else maxUVValue, xMin = 0f, xMax = entries.size - 1f)
                    }
                }
            }
            // Queued so the page returns to the top after this update has been posted.
            Do.atEoq {
                findViewById<NestedScrollView>(R.id.nested_scroll_view).scrollY = 0
            }
        }

    }

    /**
     * Left empty, so this screen changes no text when the base class calls it.
     */
    override fun resetAllText() {

    }

    /**
     * Keeps sessions whose start time falls within the range, both ends inclusive, then refreshes
     * the list and the card.
     */
    private fun updateList(newSelectedTimeRange: TimeRange) {
        selectedTimeRange = newSelectedTimeRange
        val newData = performedActivities!!.filter { pa -> pa.startedAtMS.toLong() >= newSelectedTimeRange.fromTime && pa.startedAtMS.toLong() <= newSelectedTimeRange.toTime }
        performedActivitiesAdapterData.run {
            clear()
            addAll(newData)
        }
        findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
        updateOverviewCard()
    }

    /**
     * Reads whatever list instance it was given at each bind, so in-place changes appear after
     * notifyDataSetChanged.
     */
    class PerformedActivitiesActivityAdapter(
            private var userActivity: UserActivity,
            private var performedActivities: List<PerformedActivity>,
            private var listener: (PerformedActivity, Int) -> Unit) : RecyclerView.Adapter<PerformedActivitiesActivityAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val performedActivityView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_performed_activity, parent, false)
            // The item is looked up by position at click time, so a click on a recycled holder
            // resolves to whatever item it currently shows.
            return ViewHolder(performedActivityView) { i -> listener(performedActivities[i], i) }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The last row gets different spacing and no divider.
            holder.bindItems(userActivity, performedActivities[position], (position == performedActivities.size - 1))
        }

        override fun getItemCount(): Int {
            return performedActivities.size
        }

        class ViewHolder(var view: View, var listener: (Int) -> Unit) : RecyclerView.ViewHolder(view), View.OnClickListener {
            private val resource = view.context.resources
            /**
             * Saved from the freshly inflated layout params before any bind changes them, so
             * recycled holders can restore the normal margin.
             */
            private val defaultBottomMargin = (view.layoutParams as RecyclerView.LayoutParams).bottomMargin

            init {
                view.setOnClickListener(this)
            }

            override fun onClick(v: View) {
                listener(adapterPosition)
            }

            fun bindItems(userActivity: UserActivity, performedActivity: PerformedActivity, isLast: Boolean) {
                val calendar = Calendar.getInstance(Locale.US)
                calendar.timeInMillis = performedActivity.startedAtMS.toLong()
                val date = calendar.getTime()
                // Label text is the mapped time of day, a space, then the activity's label name.
                val timeOfDayDisplayName = timeOfDayMapper(performedActivity.timeOfDay).plus(" ").plus(userActivity.labelName)
                view.findViewById<CustomFontTextView>(R.id.performedActivityLabel).text = timeOfDayDisplayName
                view.findViewById<CustomFontTextView>(R.id.dateLabel).text = date.MMDDYYYY
                view.findViewById<CustomFontTextView>(R.id.timeLabel).text = date.HHMMA
                val layoutParams = view.layoutParams as RecyclerView.LayoutParams
                // Both branches set the margin and divider, so a recycled row does not keep
                // last-row styling.
                if (isLast) {
                    layoutParams.bottomMargin = resource.getDimension(R.dimen._2dp).toInt()
                    itemView.findViewById<View>(R.id.item_divider).visibility = View.GONE
                } else {
                    layoutParams.bottomMargin = defaultBottomMargin
                    itemView.findViewById<View>(R.id.item_divider).visibility = View.VISIBLE
                }
                // Assigning the params back makes the changed margin take effect on layout.
                view.layoutParams = layoutParams
            }


        }
    }

}
