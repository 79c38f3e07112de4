/*
 * Wraps the card_uv_chart layout in a frame and drives its line chart and caption texts. Each
 * constructor inflates the layout, passes the initial chart setup to Do.atEoq and sets the
 * localized title. setUVChartValue passes both the optional re-setup and the plotting to Do.atEoq
 * as well, so all chart work goes through the same call as the setup queued at construction. The
 * remaining methods only toggle visibility or rewrite the title.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.plot
import us.ixdelin.uvsense.extensions.setUp
import us.ixdelin.uvsense.utils.Do

/**
 * A FrameLayout containing a Chart
 */
class UVChartCardUpdatedView : FrameLayout {

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    private fun initView(context: Context) {
        // The layout is inflated with a null root, so the layout_ attributes of its root element
        // are ignored and addView applies default frame layout params.
        val view = View.inflate(context, R.layout.card_uv_chart, null)
        this.addView(view)
        Do.atEoq {
            // The safe call skips setup silently if the layout has no chart_uv view; 100f matches
            // the value used for a re-setup.
            findViewById<LineChart>(R.id.chart_uv)?.setUp(100f)
        }

        // The title comes from the app-wide languageContext, not from the view's own context.
        findViewById<CustomFontTextView>(R.id.tv_uv_exposure).text = UVPApp.appContext.languageContext.getString(R.string.uv_exposure)
    }

    /**
     * yLimitLabel is only used when setupAgain is true; for example setUVChartValue(emptyList(),
     * true, "50%") re-runs setup with that label but plots nothing.
     */
    fun setUVChartValue(uvEntries: List<Entry>, setupAgain: Boolean = false, yLimitLabel : String = "100%") {
        Do.atEoq {
            if (setupAgain)
                findViewById<LineChart>(R.id.chart_uv)?.setUp(100f, yLimitLabel)

            // An empty list skips plotting, so whatever the chart showed before stays on screen.
            if (uvEntries.size >0)
                findViewById<LineChart>(R.id.chart_uv)?.plot(
                    uvEntries,
                    isUpdated = true
                )
        }
    }

    fun showChartTitle(show : Boolean = true) {
        // GONE also frees the title's layout space, unlike INVISIBLE.
        findViewById<CustomFontTextView>(R.id.tv_uv_exposure).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * All three labels always share one visibility.
     */
    fun showCustomLabels(show : Boolean = true) {
        val visibility = if(show) View.VISIBLE else View.GONE
        findViewById<CustomFontTextView>(R.id.label_one).visibility = visibility
        findViewById<CustomFontTextView>(R.id.label_two).visibility = visibility
        findViewById<CustomFontTextView>(R.id.label_three).visibility = visibility
    }

    fun resetAllTexts() {
        // Writes your_uv_exposure, which is a different string from the uv_exposure title set in
        // initView.
        findViewById<CustomFontTextView>(R.id.tv_uv_exposure).text = UVPApp.appContext.languageContext.getString(R.string.your_uv_exposure)
    }
}
