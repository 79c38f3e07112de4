/*
 * Card that shows either a countdown (label plus timer text) or a single customize-reminder
 * prompt, with an icon in both cases. Each constructor inflates card_sunscreen_timer into this
 * frame and sets the mode to EXPOSURE. Callers then switch states with setLayout, push countdown
 * text with updateTimer and attach one click handler with setListener.
 */
package us.ixdelin.uvsense.views

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.controllers.main.DashboardFragment
import us.ixdelin.uvsense.extensions.hide

class SunscreenTimerCardView : FrameLayout {
    /**
     * The inflated child. setListener searches from it, while the other methods search from this
     * frame.
     */
    var root: View? = null
    /**
     * Assigned in initView, so it is set before any constructor returns. updateLayout only stores
     * it.
     */
    lateinit var selectedMode: DashboardFragment.Mode

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    fun initView(context: Context) {
        // Inflated with no parent and then added as the frame's only child.
        val root = View.inflate(context, R.layout.card_sunscreen_timer, null)
        addView(root)
        this.root = root
        updateLayout(mode = DashboardFragment.Mode.EXPOSURE)
    }

    fun updateLayout(mode: DashboardFragment.Mode) {
        selectedMode = mode
    }

    /**
     * setLayout uses this "00:00" default when it switches to the timer state, until the next
     * updateTimer call.
     */
    fun updateTimer(timerValue: String = "00:00") {
        findViewById<CustomFontTextView>(R.id.sunscreen_countdown_timer)?.text = timerValue
    }

    fun setLayout(showTimerValue: Boolean, title: String, timerIc: Drawable?) {
        // The two branches are exclusive. The timer state hides the prompt, and the prompt state
        // hides the timer layout. The title goes uppercase into whichever text is shown.
        if (showTimerValue) {
            updateTimer()
            findViewById<ConstraintLayout>(R.id.sunscreen_timer_layout)?.apply {
                visibility = VISIBLE
                alpha = 0f
                // A zero-duration animator takes alpha from 0 to 1 at once.
                ObjectAnimator.ofFloat(this, View.ALPHA, 1f).apply {
                    duration = 0
                    start()
                }
            }
            findViewById<CustomFontTextView>(R.id.sunscreen_countdown_label)?.text = title.toUpperCase()
            findViewById<CustomFontTextView>(R.id.customize_reminder)?.hide(0)
        } else {
            findViewById<ConstraintLayout>(R.id.sunscreen_timer_layout)?.hide(0)
            findViewById<CustomFontTextView>(R.id.customize_reminder)?.text = title.toUpperCase()
            findViewById<CustomFontTextView>(R.id.customize_reminder)?.apply {
                visibility = VISIBLE
                alpha = 0f
                ObjectAnimator.ofFloat(this, View.ALPHA, 1f).apply {
                    duration = 0
                    start()
                }
            }
        }
        // The icon is set in both states, and a null drawable clears it.
        findViewById<ImageView>(R.id.card_sunscreen_timer_ic)?.setImageDrawable(timerIc)
    }

    fun setListener(onClickListener: OnClickListener) {
        // The texts of both states share one listener, so a tap in either state reaches the same
        // handler.
        root?.findViewById<CustomFontTextView>(R.id.customize_reminder)?.setOnClickListener(onClickListener)
        root?.findViewById<CustomFontTextView>(R.id.sunscreen_countdown_label)?.setOnClickListener(onClickListener)
    }
}
