/*
 * Shows a scan control card and moves it between three visual states: start, running (pause button
 * shown) and paused (stop and play shown). Each state method sets which buttons are visible and
 * dims or brightens the timer label. Button taps switch state where shown and then notify the
 * registered CallBack. Start and stop taps change no state here, so the owner must call the show
 * methods.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import java.util.concurrent.Future

import org.jetbrains.anko.sdk25.coroutines.onClick

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.utils.Do

/**
 * View associated with the card_start_activity layout
 */

class StartActivityCardView: FrameLayout {

    /**
     * Receiver for the four tap events; while null, taps only change the card's own state.
     */
    internal var callBack: CallBack? = null

    private var task: Future<Unit>? = null

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    fun setTimerText(text: String) {
        val timerLabel = findViewById<CustomFontTextView>(R.id.timer_label)
        timerLabel.text = text
    }

    private fun initView(context: Context) {
        // Inflation must come first, because every later method finds its children by id inside
        // this view.
        addView(inflate(context, R.layout.card_start_activity, null))
        showStart()

        setOnClickListeners()

        val button = findViewById<CustomFontButton>(R.id.start_scan_button)
        // Replaces the layout's button label with the start string from the app's language
        // context.
        button.text = UVPApp.appContext.languageContext.getString(R.string.start)
    }

    private fun setOnClickListeners() {
        val startScanButton = findViewById<CustomFontButton>(R.id.start_scan_button)
        startScanButton.onClick {
            // Disabling at once blocks repeated taps, so onStartScanTap fires at most once per
            // five-second window.
            findViewById<CustomFontButton>(R.id.start_scan_button).isEnabled = false

            // After five seconds enable the button
            Do.after(5.0F) {
                findViewById<CustomFontButton>(R.id.start_scan_button)?.isEnabled = true
            }

            callBack?.onStartScanTap()
        }

        val pauseButton = findViewById<ImageView>(R.id.pause_button)
        pauseButton.onClick {
            // Pause moves to the stop/play state before notifying; play returns to the pause
            // state.
            showStopPlay()
            callBack?.onPauseTap()
        }

        val stopButton = findViewById<ImageView>(R.id.stop_button)
        stopButton.onClick {
            callBack?.onStopTap()
        }

        val playButton = findViewById<ImageView>(R.id.play_button)
        playButton.onClick {
            showPause()
            callBack?.onPlayTap()
        }
    }

    fun showStart() {
        findViewById<CustomFontButton>(R.id.start_scan_button).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.stop_play_layout).visibility = View.GONE
        findViewById<ImageView>(R.id.pause_button).visibility = View.GONE
        // The timer is dimmed to 0.3 in the start and stop/play states and is at full 1.0 only in
        // the pause state.
        findViewById<CustomFontTextView>(R.id.timer_label).alpha = 0.3F
    }

    fun showPause() {
        findViewById<CustomFontButton>(R.id.start_scan_button).visibility = View.GONE
        findViewById<LinearLayout>(R.id.stop_play_layout).visibility = View.GONE
        findViewById<ImageView>(R.id.pause_button).visibility = View.VISIBLE
        findViewById<CustomFontTextView>(R.id.timer_label).alpha = 1.0F
    }

    fun showStopPlay() {
        findViewById<CustomFontButton>(R.id.start_scan_button).visibility = View.GONE
        findViewById<LinearLayout>(R.id.stop_play_layout).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.pause_button).visibility = View.GONE
        findViewById<CustomFontTextView>(R.id.timer_label).alpha = 0.3F
    }

    interface CallBack {
        fun onPlayTap()
        fun onPauseTap()
        fun onStartScanTap()
        fun onStopTap()
    }
}
