/*
 * Shows the detail screen for one pollutant (UV index, BAQI or pollen), chosen by an intent extra,
 * with a description card, an optional colour legend, and a horizontally paged candle chart that
 * the trends nav card steers. onCreate resolves the pollutant, builds the static views and wires
 * the nav card callbacks and scroll listener to candle_chart_list. Tab changes go through
 * updateForSelectedPerspectiveAndIndex, which reads the selected Perspective's data set, computes
 * one shared y range with getYMinMax and pushes both into PollutantChartAdapter. The activity, the
 * nav card callbacks and the scroll listener all share selectedPerspective and
 * selectedIndexInPerspective, so they stay in step. While the activity is resumed, a local
 * broadcast refreshes the current value shown on the description card.
 */
package us.ixdelin.uvsense.controllers.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import java.util.Date
import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.activity_pollutant_description.*

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.about.BrowserActivity
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.extensions.dayOfMonth
import us.ixdelin.uvsense.extensions.dayOfWeek
import us.ixdelin.uvsense.extensions.daysInMonth
import us.ixdelin.uvsense.extensions.indexOfMonth
import us.ixdelin.uvsense.extensions.toString
import us.ixdelin.uvsense.extensions.capitalizeFirstLetterOfEachWord
import us.ixdelin.uvsense.extensions.getBitmap
import us.ixdelin.uvsense.models.CandleDataSet
import us.ixdelin.uvsense.models.getCandleEntryListFromDayDataListMap
import us.ixdelin.uvsense.models.getCandleEntryListFromDayDataMap
import us.ixdelin.uvsense.models.getCandleEntryListFromLDCListMap
import us.ixdelin.uvsense.models.getXAxisLabels
import us.ixdelin.uvsense.models.CandleSetup
import us.ixdelin.uvsense.models.CustomFont
import us.ixdelin.uvsense.models.DayData
import us.ixdelin.uvsense.models.DescriptionPollutantType
import us.ixdelin.uvsense.models.GroupedDayHelper
import us.ixdelin.uvsense.models.MonthData
import us.ixdelin.uvsense.models.Perspective
import us.ixdelin.uvsense.models.PerspectiveData
import us.ixdelin.uvsense.models.PollutantDescription
import us.ixdelin.uvsense.models.PollutantRangeInfo
import us.ixdelin.uvsense.models.WeekData
import us.ixdelin.uvsense.models.YearData
import us.ixdelin.uvsense.views.CandleChart
import us.ixdelin.uvsense.views.CandleChartYLabelsView
import us.ixdelin.uvsense.views.CustomFontTextView
import us.ixdelin.uvsense.views.TrendsNavCardView

class PollutantDescriptionActivity : LocationPermissionBaseActivity() {


    override fun canShowFullScreenNotification(): Boolean {
        return true
    }

    override fun resetAllText() {
    }

    /**
     * Intent extra keys and the pollutant names accepted by DescriptionPollutantType.valueOf in
     * onCreate.
     */
    companion object {
        const val EXTRA_POLLUTANT_NAME = "pollutant_name"
        const val POLLUTANT_UV_INDEX = "UVI"
        const val POLLUTANT_BAQI = "BAQI"
        const val POLLUTANT_POLLEN = "POLLEN"
        const val SHOW_DROPDOWN = "show_dropdown"
        const val EXPAND_DROPDOWN = "expand_dropdown"

    }


    /**
     * Computes one y-axis range for every page of a perspective by flattening weeks, months and
     * years into their days. A missing min counts as Double.MAX_VALUE and a missing max as 0, so
     * absent values never win the min or max. Returns null for an empty data set. Worked example:
     * min 0, max 11 gives range 11 and margin about 1.74, so the chart min is round(-1.74) = -2
     * and the rounded max is 13. The span of 15 leaves 1 over a multiple of 7, so 6 is added and
     * the result is (-2, 19).
     */
    fun getYMinMax(dataSet: List<PerspectiveData>): Pair<Float, Float>? {
        if (dataSet.isNotEmpty()) {
            var listDaywise: List<DayData> = dataSet.map {
                when (it) {
                    is YearData -> it.daywiseData
                    is MonthData -> it.daywiseData
                    is WeekData -> it.daywiseData
                    else -> mutableListOf(it as DayData)
                }
            }.flatten()
            val minMax: Pair<Float, Float> = when (pollutantToShow) {
                DescriptionPollutantType.UVI -> Pair(listDaywise.map { it.agtDayData.uvIndexMin
                        ?: Double.MAX_VALUE }.minOrNull()!!.toFloat(), listDaywise.map { it.agtDayData.uvIndexMax
                        ?: 0.0 }.maxOrNull()!!.toFloat())
                DescriptionPollutantType.BAQI -> Pair(listDaywise.map {
                    (it.agtDayData.aqiMin
                            ?: Double.MAX_VALUE).toDouble()
                }.minOrNull()!!.toFloat(), listDaywise.map { it.agtDayData.aqiMax ?: 0 }.maxOrNull()!!.toFloat())
                DescriptionPollutantType.POLLEN -> Pair(listDaywise.map { it.agtDayData.pollenMin
                        ?: Double.MAX_VALUE }.minOrNull()!!.toFloat(), listDaywise.map { it.agtDayData.pollenMax
                        ?: 0.0 }.maxOrNull()!!.toFloat())
            }
            // No minimum values available: use the default scale of the pollutant
            if (minMax.first.isInfinite()) {
                return when (pollutantToShow) {
                    DescriptionPollutantType.UVI -> Pair(0f, 20f)
                    DescriptionPollutantType.BAQI -> Pair(0f, 100f)
                    DescriptionPollutantType.POLLEN -> Pair(0f, 250f)
                }
            }
            var minValue = minMax.first
            var maxValue = minMax.second
            var range = maxValue - minValue
            // Keep a range of at least 10 around the values
            if (range < 10f) {
                val padding = (10f - range) / 2
                minValue -= padding
                maxValue += padding
                range = 10f
            }
            // Shifts both ends up by the same amount, so the range is kept and the lower end is
            // not below zero before the margin is applied.
            if (minValue < 0) {
                maxValue -= minValue
                minValue = 0f
            }
            // Add a margin above and below the values and stretch the range to a multiple of 7 y-axis steps
            val marginRatio = 2 * 0.12f
            // With marginRatio 0.24 this is range × (1 + 0.24/0.76) × 0.12, about 0.158 × range on
            // each side. The chart minimum can still fall below zero after rounding.
            val margin = range * (1 + marginRatio / (1 - marginRatio)) * 0.12f
            val minInChart = (minValue - margin).roundToInt().toFloat()
            val maxRounded = (maxValue + margin).roundToInt().toFloat()
            // Adds 7 minus the remainder of the span divided by 7, so the span becomes divisible
            // by 7, the same count as yFactor in getCandleSetup. A span that is already divisible,
            // such as 14, still gets a further 7.
            val maxInChart = maxRounded + (7 - (maxRounded - minInChart).toInt() % 7)
            return Pair(minInChart, maxInChart)
        } else {
            return null
        }

    }

    /**
     * Binds one legend row per PollutantRangeInfo. Each row gets its colour box, title and value
     * range, and the last row hides its separator line.
     */
    class LegendColorAdapter(private val pollutantRangeInfoList: List<PollutantRangeInfo>) : RecyclerView.Adapter<LegendColorAdapter.LegendColorViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): LegendColorViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_details_color_legend, viewGroup, false)
            return LegendColorViewHolder(view)
        }

        override fun getItemCount() = pollutantRangeInfoList.size

        override fun onBindViewHolder(viewHolder: LegendColorViewHolder, position: Int) {
            viewHolder.bind(pollutantRangeInfoList[position], position == itemCount - 1, position == 0)
        }

        class LegendColorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            fun bind(pollutantRangInfo: PollutantRangeInfo, isLast: Boolean, isFirst: Boolean) {
                itemView.findViewById<View>(R.id.color_box).backgroundColor = pollutantRangInfo.colorResource
                itemView.findViewById<CustomFontTextView>(R.id.tv_color_label).text = pollutantRangInfo.titleText
                itemView.findViewById<CustomFontTextView>(R.id.tv_color_value_range).text = pollutantRangInfo.range
                if (isLast)
                    itemView.findViewById<View>(R.id.row_separator).visibility = View.GONE
            }
        }
    }

    /**
     * Pages one candle chart per PerspectiveData entry. yMin and yMax start at 0..100 and change
     * only when updateChartList receives a non-null pair, so a null pair keeps the previous scale.
     */
    class PollutantChartAdapter(private var selectedPerspective: Int, private var dataSet: List<PerspectiveData>, private var pollutantToShow: DescriptionPollutantType) : RecyclerView.Adapter<PollutantChartAdapter.PollutantChartViewHolder>() {
        private var yMin = 0f
        private var yMax = 100f
        /**
         * Each assignment rebinds every page, because all pages share this text in their average
         * label.
         */
        var selectedPerspectiveDateText: String = ""
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        /**
         * Replaces the perspective, data and label together. The final notify also covers the
         * y-range change, since the label setter runs before yMin and yMax are updated.
         */
        fun updateChartList(selectedPerspective: Int, selectedPerspectiveDateText: String, dataSet: List<PerspectiveData>, yMinMax: Pair<Float, Float>?) {
            this.selectedPerspective = selectedPerspective
            this.dataSet = dataSet
            this.selectedPerspectiveDateText = selectedPerspectiveDateText
            if (yMinMax != null) {
                this.yMin = yMinMax.first
                this.yMax = yMinMax.second
            }
            this.notifyDataSetChanged()
        }


        override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): PollutantChartViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_pollutant_chart, viewGroup, false)
            return PollutantChartViewHolder(view)
        }

        /**
         * An empty data set still yields one page, which bind turns into a placeholder showing
         * "-".
         */
        override fun getItemCount() = if (dataSet.isEmpty()) 1 else dataSet.size

        override fun onBindViewHolder(viewHolder: PollutantChartViewHolder, position: Int) {
            viewHolder.bind(if (dataSet.isEmpty()) null else dataSet[position], selectedPerspective, selectedPerspectiveDateText, pollutantToShow, yMin, yMax)
        }

        class PollutantChartViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * A null entry fills only the label and a "-" average. Otherwise the entry is
             * flattened to days, and the first day's date decides the month length used for the x
             * axis and the interval count.
             */
            fun bind(p: PerspectiveData?, selectedPerspective: Int, selectedPerspectiveDateText: String, pollutantToShow: DescriptionPollutantType, yMin: Float, yMax: Float) {
                if (p == null) {
                    itemView.findViewById<CustomFontTextView>(R.id.tv_average_value_label).text = getAverageLabelText(selectedPerspective, selectedPerspectiveDateText)
                    itemView.findViewById<CustomFontTextView>(R.id.tv_average_value).text = "-"
                } else {
                    val listDayWise: List<DayData> = when (p) {
                        is YearData -> p.daywiseData
                        is MonthData -> p.daywiseData
                        is WeekData -> p.daywiseData
                        else -> mutableListOf(p as DayData)
                    }
                    val candleDataSet: CandleDataSet = computeCandleDataSet(p, selectedPerspective, pollutantToShow, yMin, yMax)
                    val candleSetup = getCandleSetup(selectedPerspective, pollutantToShow, listDayWise[0].agtDayData.date)

                    itemView.findViewById<CandleChart>(R.id.candle_chart).setUp(candleSetup, candleDataSet)
                    itemView.findViewById<CustomFontTextView>(R.id.tv_average_value_label).text = getAverageLabelText(selectedPerspective, selectedPerspectiveDateText)

                    val averageValue = getAverageValue(listDayWise, pollutantToShow)
                    // Both null and -1.0 are shown as "-". Other values are shown with one
                    // decimal.
                    itemView.findViewById<CustomFontTextView>(R.id.tv_average_value).text = if (averageValue != null && averageValue != -1.0) averageValue.toString(1) else "-"
                }

            }

            private fun getAverageLabelText(selectedPerspective: Int, selectedPerspectiveDateText: String): String {
                // Lowercases the date text before capitalizing each word, so "MARCH 2020" and
                // "march 2020" both become "March 2020".
                return "${UVPApp.appContext.languageContext.getString(R.string.average_for)} ${selectedPerspectiveDateText.toLowerCase(Locale.getDefault()).capitalizeFirstLetterOfEachWord()} :"

            }

            /**
             * Averages over the given days with GroupedDayHelper. The AQI average is converted to
             * Double so all three pollutants return the same type.
             */
            private fun getAverageValue(dayDataList: List<DayData>, pollutantToShow: DescriptionPollutantType): Double? {
                return when (pollutantToShow) {
                    DescriptionPollutantType.UVI -> GroupedDayHelper(dayDataList).getAverageConditions()?.uvIndex
                    DescriptionPollutantType.BAQI -> GroupedDayHelper(dayDataList).getAveragePollutants()?.aqi?.toDouble()
                    DescriptionPollutantType.POLLEN -> GroupedDayHelper(dayDataList).getAveragePollen()?.index
                }
            }

            /**
             * Builds the candle entries for one page keyed by x position. Day view uses the hourly
             * cache of the first day only. Week and month views key each day by day-of-week − 1 or
             * day-of-month − 1, so the 15th lands at x = 14, and a later day with the same key
             * replaces an earlier one in toMap. Year view needs a YearData and keys its month
             * lists by indexOfMonth. Any other perspective throws.
             */
            private fun computeCandleDataSet(p: PerspectiveData?, selectedPerspective: Int, pollutantToShow: DescriptionPollutantType, yMin: Float, yMax: Float): CandleDataSet {
                val listDayWise: List<DayData> = when (p) {
                    is YearData -> p.daywiseData
                    is MonthData -> p.daywiseData
                    is WeekData -> p.daywiseData
                    else -> mutableListOf(p as DayData)
                }
                val perspectiveWiseEntryList = when (selectedPerspective) {
                    0 -> getCandleEntryListFromLDCListMap(listDayWise[0].locationDataListCacheByHour, pollutantToShow)
                    1 -> getCandleEntryListFromDayDataMap(listDayWise.map { (it.agtDayData.date.dayOfWeek - 1) to it }.toMap(), pollutantToShow)
                    2 -> getCandleEntryListFromDayDataMap(listDayWise.map { (it.agtDayData.date.dayOfMonth - 1) to it }.toMap(), pollutantToShow)
                    3 -> {
                        val monthWiseData = (p as YearData).monthWiseData
                        getCandleEntryListFromDayDataListMap(monthWiseData.map { it.startDate.indexOfMonth to it.daywiseData }.toMap(), pollutantToShow)
                    }
                    else -> throw IllegalArgumentException("Perspective must be between 0 to 3")
                }
                val xMinMax = getXMinMax(selectedPerspective, listDayWise[0].agtDayData.date)
                return CandleDataSet(perspectiveWiseEntryList, yMin, yMax, xMinMax.first, xMinMax.second)
            }

            /**
             * The x ranges are inclusive: 24 hours give 0..23, a week gives 0..6, a 30-day month
             * gives 0..29, and everything else is treated as 12 months, 0..11.
             */
            private fun getXMinMax(selectedPerspective: Int, date: Date): Pair<Float, Float> {
                return when (selectedPerspective) {
                    0 -> Pair(0f, 23f)
                    1 -> Pair(0f, 6f)
                    2 -> Pair(0f, (date.daysInMonth - 1).toFloat())
                    else -> Pair(0f, 11f)
                }
            }


            /**
             * Assembles the chart's look from resources: totalInterval equals the number of x
             * slots from getXMinMax, and the fonts and stroke come from languageContext resources.
             */
            private fun getCandleSetup(selectedPerspective: Int, pollutantToShow: DescriptionPollutantType, date: Date): CandleSetup {
                val context = UVPApp.appContext.languageContext
                val totalInterval = when (selectedPerspective) {
                    0 -> 24
                    1 -> 7
                    2 -> date.daysInMonth
                    else -> 12
                }
                val yMinIntervalCandleSetUp = CandleSetup

                val strokeWidth = context.resources.getDimension(R.dimen._6dp)
                val strokeColor = context.resources.getColor(R.color.divider_darker, null)
                val maxTextFont = CustomFont(context.resources.getDimension(R.dimen._10sp), "MuliExtraBold", context.resources.getColor(R.color.colorPrimary, null))
                val minTextFont = CustomFont(context.resources.getDimension(R.dimen._8sp), "MuliBold", context.resources.getColor(R.color.grey_text2, null))
                val xFactor = 6
                val yFactor = 7

                // For BAQI the highest value is labelled with the "best" string, and getTextMin
                // labels the lowest with the "worst" string. The other pollutants use the plain
                // max and min strings.
                fun getTextMax(yVal: Float): String {
                    if (pollutantToShow == DescriptionPollutantType.BAQI)
                        return context.getString(R.string.BestValueInChart, yVal)
                    return context.getString(R.string.MaxValueInChart, yVal)
                }

                fun getTextMin(yVal: Float): String {
                    if (pollutantToShow == DescriptionPollutantType.BAQI)
                        return context.getString(R.string.WorstValueInChart, yVal)
                    return context.getString(R.string.MinValueInChart, yVal)
                }

                val xAxisLabels = getXAxisLabels(selectedPerspective)

                // The label functions are passed as references, so the chart formats its own
                // values. pollutantToShow.colorLogic must be non-null here, otherwise the !!
                // throws.
                return CandleSetup(strokeWidth.toFloat(), totalInterval, xFactor, yFactor, strokeColor, maxTextFont, minTextFont, ::getTextMax, ::getTextMin, xAxisLabels, pollutantToShow.colorLogic!!, false)

            }


        }
    }

    /**
     * Sets up the whole screen once. The order matters: pollutantToShow must be set before
     * anything reads it, and the chart adapter and scroll listener exist before the tab is
     * selected.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pollutant_description)
        val pollutantNameString = intent.getStringExtra(EXTRA_POLLUTANT_NAME)
        // A missing or unknown pollutant name makes valueOf throw, so callers must pass one of the
        // POLLUTANT_ constants.
        pollutantToShow = DescriptionPollutantType.valueOf(pollutantNameString)
        var mShowDropdown: Boolean = true
        var mExpandDropdown: Boolean = true
        // The expand flag is read only when the dropdown is shown. When the dropdown is hidden,
        // mExpandDropdown keeps its initial true.
        mShowDropdown = intent.getBooleanExtra(SHOW_DROPDOWN, true)
        if (mShowDropdown) {
            mExpandDropdown = intent.getBooleanExtra(EXPAND_DROPDOWN, false)
        }
        // For BAQI an off-screen 100 × 5 view holds the AQI gradient, and its bitmap supplies
        // candle colours. gradientView is only initialized on this path.
        if (pollutantToShow == DescriptionPollutantType.BAQI) {
            gradientView = View(applicationContext)
            gradientView.setLayoutParams(FrameLayout.LayoutParams(100, 5))


            gradientView.setBackgroundResource(R.drawable.aqi_meter_background)
            val gradient = gradientView
            // Color of the AQI gradient at the position of the value
            pollutantToShow.colorLogic = { yLocationPoint: Float, value: Float ->
                val xLocationPoint = if (value >= 100) {
                    99
                } else if (value <= 0) {
                    1
                } else {
                    value.toInt()
                }
                gradient.getBitmap()!!.getPixel(xLocationPoint, 2)
            }

        }

        pollutantDescription = when (pollutantToShow) {
            DescriptionPollutantType.UVI -> PollutantDescription.getUVIndexDescription()
            DescriptionPollutantType.BAQI -> PollutantDescription.getBAQIDescription()
            DescriptionPollutantType.POLLEN -> PollutantDescription.getPollenDescription()
        }
        header.elevation = resources.getDimension(R.dimen._2dp)
        header.findViewById<CustomFontTextView>(R.id.header_title).text = UVPApp.appContext.languageContext.getString(pollutantToShow.titleResource)
        header.findViewById<ImageView>(R.id.back_button).setOnClickListener { finish() }
        // Only the UV index shows the attribution line. Tapping it opens BrowserActivity with the
        // url and title extras.
        if (pollutantToShow == DescriptionPollutantType.UVI) {
            tv_powered_by.setText(UVPApp.appContext.languageContext.getString(R.string.powered_by_darksky))
            tv_powered_by.visibility = View.VISIBLE
            tv_powered_by.setOnClickListener {
                val mUrl = "https://darksky.net/poweredby/"
                val mTitle = "Darksky"
                startActivity<BrowserActivity>("url_to_open" to mUrl, "page_title" to mTitle)
            }
        } else tv_powered_by.visibility = View.GONE

        pollutant_description_card.setup(pollutantDescription, mShowDropdown, mExpandDropdown)
        //pollutant list

        legend_color_list.apply {
            // Without range info the legend is hidden. Otherwise the ranges are copied into the
            // activity-owned list that the adapter keeps, and nested scrolling is turned off so
            // the list scrolls with its parent.
            if (pollutantDescription.rangeInfoList == null) visibility = View.GONE
            else {
                visibility = View.VISIBLE
                this@PollutantDescriptionActivity.pollutantRangeInfoList.clear()
                this@PollutantDescriptionActivity.pollutantRangeInfoList.addAll(pollutantDescription.rangeInfoList!!)
                adapter = LegendColorAdapter(pollutantRangeInfoList)
                layoutManager = LinearLayoutManager(context)
                isNestedScrollingEnabled = false
            }
        }

        //Trends Nav Card
        pollutant_nav_card.setCallback(object : TrendsNavCardView.CallBack {
            // A tab change reloads the data for the new perspective and jumps to its last (most
            // recent) page.
            override fun onTabChanged(perspective: Int, onViewUpdated: ((displayText: String, hasPrevious: Boolean, hasNext: Boolean) -> Unit)) {
                selectedPerspective = perspective
                updateForSelectedPerspectiveAndIndex(forLastIndex = true, onViewUpdated = onViewUpdated)
            }

            override fun selectPerspectiveWithIndex(perspective: Int, index: Int, onViewUpdated: (String, Boolean, Boolean) -> Unit) {
            }

            // Moves one page forward, then rereads the date text from the perspective's data set.
            // The nav card gets hasPrevious when the index is not 0, and hasNext when it is not
            // the adapter's last position.
            override fun onNextPressed(onViewUpdated: ((displayText: String, hasPrevious: Boolean, hasNext: Boolean) -> Unit)) {
                selectedIndexInPerspective += 1
                candle_chart_list.smoothScrollToPosition(selectedIndexInPerspective)

                val dateText = Perspective.values()[selectedPerspective].dataSet[selectedIndexInPerspective].dateText
                (candle_chart_list.adapter as PollutantChartAdapter).selectedPerspectiveDateText = dateText
                onViewUpdated.invoke(dateText, selectedIndexInPerspective != 0, (candle_chart_list.adapter as PollutantChartAdapter).itemCount - 1 != selectedIndexInPerspective)


            }

            // Stays at 0 when already on the first page, but still rescrolls and reports the state
            // to the nav card.
            override fun onBackPressed(onViewUpdated: ((displayText: String, hasPrevious: Boolean, hasNext: Boolean) -> Unit)) {
                if (selectedIndexInPerspective != 0)
                    selectedIndexInPerspective -= 1
                candle_chart_list.smoothScrollToPosition(selectedIndexInPerspective)

                val dateText = Perspective.values()[selectedPerspective].dataSet[selectedIndexInPerspective].dateText
                (candle_chart_list.adapter as PollutantChartAdapter).selectedPerspectiveDateText = dateText
                onViewUpdated.invoke(dateText, selectedIndexInPerspective != 0, (candle_chart_list.adapter as PollutantChartAdapter).itemCount - 1 != selectedIndexInPerspective)

            }

        })
        //Setup views
        candle_chart_list.apply {
            // Starts with the day perspective's data and the default 0..100 y scale until the
            // first update provides a computed range.
            adapter = PollutantChartAdapter(0, Perspective.DAY.dataSet, pollutantToShow)

            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Snapping makes each swipe settle on exactly one chart page, so the first visible
            // position below is the selected page.
            PagerSnapHelper().attachToRecyclerView(this)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

                    // Once a swipe or programmatic scroll settles, the selected index is synced
                    // with the visible page and the nav bar arrows are refreshed. The index is
                    // clamped to the last entry of the data set, and an empty data set shows the
                    // perspective's current text with both arrows off.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val selectedPerspectiveObject = Perspective.values()[selectedPerspective]
                        selectedIndexInPerspective = (this@apply.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                        if (selectedPerspectiveObject.dataSet.isEmpty()) {
                            pollutant_nav_card.updateForwardBackwardNavBar(selectedPerspectiveObject.currentDisplayText, false, false)
                        } else {

                            if (selectedIndexInPerspective > selectedPerspectiveObject.dataSet.size - 1) {
                                selectedIndexInPerspective = selectedPerspectiveObject.dataSet.size - 1
                            }


                            pollutant_nav_card.updateForwardBackwardNavBar(selectedPerspectiveObject.dataSet[selectedIndexInPerspective].dateText, selectedIndexInPerspective != 0, candle_chart_list.adapter!!.itemCount - 1 != selectedIndexInPerspective)
                        }

                    }
                }
            })
        }
        // Selecting the tab is the last step, so any callback it triggers finds the chart adapter
        // and scroll listener already in place.
        selectedPerspective = 0
        pollutant_nav_card.selectTab(selectedPerspective)


    }


    //Trends Tab
    var selectedPerspective: Int = 0
        private set
    /**
     * Owned by the activity and handed to LegendColorAdapter, which reads it directly.
     */
    private val pollutantRangeInfoList = mutableListOf<PollutantRangeInfo>()
    /**
     * -1 means no page is chosen yet. updateForSelectedPerspectiveAndIndex turns any negative
     * index into 0.
     */
    var selectedIndexInPerspective: Int = -1

    override fun onResume() {
        super.onResume()
        // Listens only while the activity is resumed, and onPause removes the same receiver
        // instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(newDataBroadcastReceiver, IntentFilter().apply { addAction("API_DATA_RECEIVED") })
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newDataBroadcastReceiver)
    }

    private val newDataBroadcastReceiver = object : BroadcastReceiver() {
        // Ignores broadcasts unless the activity reports a legal state. "-" means no current
        // value, so the card keeps its old value. For BAQI a numeric value also moves the gauge
        // pointer.
        override fun onReceive(context: Context, intent: Intent) {
            if (this@PollutantDescriptionActivity.isInLegalState()) {

                val currentValue = DescriptionPollutantType.getCurrentValue(pollutantToShow)
                if (currentValue != "-")
                    pollutant_description_card.updateCurrentValue(currentValue)
                if (pollutantToShow == DescriptionPollutantType.BAQI) {
                    if (currentValue.toIntOrNull() != null) {
                        pollutant_description_card.positionBaqiPointer(currentValue.toInt())
                    }
                }
            }
        }
    }

    /////*********************TREND*******************///////////

    private lateinit var pollutantDescription: PollutantDescription
    /**
     * Both lateinit fields are set in onCreate before any callback or broadcast can read them.
     */
    private lateinit var pollutantToShow: DescriptionPollutantType
    private lateinit var gradientView: View

    /**
     * Reads the perspective's data set on a background thread, then applies everything on the UI
     * thread. An empty set resets the index to 0 and passes a null range, so the chart keeps its
     * previous y scale and shows the placeholder page.
     */
    private fun updateForSelectedPerspectiveAndIndex(forLastIndex: Boolean, onViewUpdated: (displayText: String, hasPrevious: Boolean, hasNext: Boolean) -> Unit) {

        doAsync {
            val selectedPerspectiveObject = Perspective.values()[selectedPerspective]
            val selectedDataSet = selectedPerspectiveObject.dataSet

            if (selectedDataSet.isEmpty()) {
                uiThread {
                    selectedIndexInPerspective = 0
                    val updatedDisplayText = selectedPerspectiveObject.currentDisplayText
                    (candle_chart_list.adapter as PollutantChartAdapter).updateChartList(selectedPerspective, updatedDisplayText, selectedDataSet, null)
                    onViewUpdated.invoke(updatedDisplayText, false, false)
                }
            } else {
                val size = selectedDataSet.size
                uiThread {
                    // With forLastIndex the last page is chosen. Otherwise the index is clamped to
                    // 0..size − 1, so with 5 entries an index of 7 becomes 4 and -1 becomes 0.
                    if (forLastIndex) {
                        selectedIndexInPerspective = selectedDataSet.size - 1
                    }
                    selectedIndexInPerspective = if (selectedIndexInPerspective >= 0) {
                        if (selectedIndexInPerspective > selectedDataSet.size - 1) {
                            selectedDataSet.size - 1
                        } else {
                            selectedIndexInPerspective
                        }
                    } else {
                        0
                    }
                    // One range for the whole data set keeps every page and the separate y-label
                    // view on the same scale.
                    val yMinMaxPair = getYMinMax(selectedDataSet)


                    if (yMinMaxPair != null)
                        findViewById<CandleChartYLabelsView>(R.id.yaxis_labels).setUp(yMinMaxPair.first, yMinMaxPair.second)

                    val updatedDisplayText = selectedDataSet[selectedIndexInPerspective].dateText
                    (candle_chart_list.adapter as PollutantChartAdapter).updateChartList(selectedPerspective, updatedDisplayText, selectedDataSet, yMinMaxPair)
                    // Scrolls to the last page, which matches the selected index when forLastIndex
                    // is true. The scroll listener then resyncs the index once scrolling is idle.
                    candle_chart_list.scrollToPosition(candle_chart_list.adapter!!.itemCount - 1)

                    // hasNext uses the size captured on the background thread, which here is the
                    // same list's size.
                    onViewUpdated.invoke(updatedDisplayText, selectedIndexInPerspective != 0, selectedIndexInPerspective < size - 1)
                }
            }
        }
    }
}
