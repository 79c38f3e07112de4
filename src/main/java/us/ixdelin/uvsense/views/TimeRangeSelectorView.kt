/*
 * A dropdown for choosing a time range: a button shows the current range, tapping it reveals an
 * overlay list, and picking an entry updates the button text, hides the overlay and reports the
 * choice. All three constructors go through initView, which inflates the layout and wires the
 * button, the list adapter and the overlay's tap-to-close. Showing and hiding both run
 * zero-duration alpha animators, and hiding sets GONE only when its animator ends.
 */
package us.ixdelin.uvsense.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp

class TimeRangeSelectorView : FrameLayout {
    /**
     * Null until setListener is called; a selection made before then still updates the button
     * label but is reported to no one.
     */
    private var listener: ((TimeRange) -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    fun setListener(listener: (TimeRange) ->  Unit) {
        this.listener = listener
    }

    private fun initView(context: Context) {
        val view = View.inflate(context, R.layout.time_range_selector_view, null)
        this.addView(view)

        // This order defines the index the adapter passes back, and index 0 (AllTime) becomes the
        // initial label.
        val ranges = arrayListOf(TimeRange.AllTime, TimeRange.PastYear, TimeRange.PastMonth, TimeRange.PastWeek)
        // Tapping anywhere on the overlay closes it without changing the selection.
        findViewById<RelativeLayout>(R.id.time_range_selector_dropdown).onClick {
            hideList()
        }

        findViewById<CustomFontTextView>(R.id.time_range_selector_button).text = UVPApp.appContext.languageContext.getString(ranges[0].displayValueResource)
        findViewById<CustomFontTextView>(R.id.time_range_selector_button).onClick {
            showList()
        }

        findViewById<RecyclerView>(R.id.time_range_selector_list).layoutManager = LinearLayoutManager(context)
        // The callback receives the tapped position, so 2 maps to PastMonth; the label is set and
        // the list closed before the listener runs.
        findViewById<RecyclerView>(R.id.time_range_selector_list).adapter = TimeRangeSelectionAdapter(ranges) {
            findViewById<CustomFontTextView>(R.id.time_range_selector_button).text = UVPApp.appContext.languageContext.getString(ranges[it].displayValueResource)
            hideList()
            listener?.invoke(ranges[it])
        }

        // The view starts collapsed.
        hideList()
    }

    private fun hideList() {
        findViewById<RelativeLayout>(R.id.time_range_selector_dropdown).apply {
            val dropdown = this
            // With duration 0 the alpha jumps straight to 0.
            ObjectAnimator.ofFloat(this, View.ALPHA, 0f).apply {
                duration = 0
                // Take the dropdown out of the layout once it has faded out
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        dropdown.visibility = View.GONE
                    }
                })
                start()
            }
        }
    }

    private fun showList() {
        findViewById<RelativeLayout>(R.id.time_range_selector_dropdown).apply {
            visibility = VISIBLE
            // Reset to transparent so the animator always fades from 0 to 1.
            alpha = 0f
            ObjectAnimator.ofFloat(this, View.ALPHA, 1f).apply {
                duration = 0
                start()
            }
        }
    }
}
