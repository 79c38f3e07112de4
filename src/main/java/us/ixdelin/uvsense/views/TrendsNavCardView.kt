/*
 * Shows a card with four tabs labelled day, week, month and year, back and next arrows, and a
 * caption, and leaves every data decision to a host CallBack. Construction inflates the layout,
 * sets the tab labels from the app's language context, groups each tab's views into a NavTab and
 * wires the click listeners. Every call into the callback passes updateForwardBackwardNavBar as
 * its completion, so the host decides the caption and which arrows are enabled. selectedTab is the
 * only shared state: it records the highlighted tab, and toggleTab keeps just one tab highlighted.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.jetbrains.anko.textColorResource
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp

class TrendsNavCardView : FrameLayout {

    /**
     * Holds the three views that toggleTab restyles together when a tab is selected or deselected.
     */
    class NavTab(
            val wrapper: FrameLayout,
            val text: TextView,
            val underline: View
    )

    /**
     * Each method gets a completion that sets the caption and the arrow states, so the host
     * reports the result back instead of the view computing it.
     */
    interface CallBack {
        fun onBackPressed(onViewUpdated: (bottomText: String, enableBackButton: Boolean, enableForwardButton: Boolean) -> Unit)
        fun onNextPressed(onViewUpdated: (bottomText: String, enableBackButton: Boolean, enableForwardButton: Boolean) -> Unit)
        fun onTabChanged(perspective: Int, onViewUpdated: (bottomText: String, enableBackButton: Boolean, enableForwardButton: Boolean) -> Unit)
        fun selectPerspectiveWithIndex(perspective: Int, index: Int, onViewUpdated: (bottomText: String, enableBackButton: Boolean, enableForwardButton: Boolean) -> Unit)
    }

    private lateinit var tabList: List<NavTab>

    private var callback: CallBack? = null

    /**
     * -1 means no tab is highlighted yet; toggleTab restyles the previous tab only when this is in
     * 0..3.
     */
    private var selectedTab: Int = -1

    private fun initView(context: Context) {
        addView(View.inflate(context, R.layout.card_trends_nav, null))

        val dayText = findViewById<CustomFontTextView>(R.id.tv_card_trends_day)!!
        dayText.apply {
            text = UVPApp.appContext.languageContext.getString(R.string.day)
        }
        val weekText = findViewById<CustomFontTextView>(R.id.tv_card_trends_week)!!
        weekText.apply {
            text = UVPApp.appContext.languageContext.getString(R.string.week)
        }
        val monthText = findViewById<CustomFontTextView>(R.id.tv_card_trends_month)!!
        monthText.apply {
            text = UVPApp.appContext.languageContext.getString(R.string.month)
        }
        val yearText = findViewById<CustomFontTextView>(R.id.tv_card_trends_year)!!
        yearText.apply {
            text = UVPApp.appContext.languageContext.getString(R.string.year)
        }

        // Fills a four-slot array by position, so a tab's index in tabList equals the perspective
        // number sent to the callback; every slot is assigned, so filterNotNull yields a List of
        // four.
        tabList = arrayOfNulls<NavTab>(4).apply {
            findViewById<FrameLayout>(R.id.fl_card_trends_day)!!.also {
                this[0] = NavTab(
                        it,
                        findViewById<TextView>(R.id.tv_card_trends_day)!!,
                        findViewById<View>(R.id.card_trends_day_underline)!!)
            }
            findViewById<FrameLayout>(R.id.fl_card_trends_week)!!.also {
                this[1] = NavTab(
                        it,
                        findViewById<TextView>(R.id.tv_card_trends_week)!!,
                        findViewById<View>(R.id.card_trends_week_underline)!!)
            }
            findViewById<FrameLayout>(R.id.fl_card_trends_month)!!.also {
                this[2] = NavTab(
                        it,
                        findViewById<TextView>(R.id.tv_card_trends_month)!!,
                        findViewById<View>(R.id.card_trends_month_underline)!!)
            }
            findViewById<FrameLayout>(R.id.fl_card_trends_year)!!.also {
                this[3] = NavTab(
                        it,
                        findViewById<TextView>(R.id.tv_card_trends_year)!!,
                        findViewById<View>(R.id.card_trends_year_underline)!!)
            }
        }.filterNotNull()

        setListeners()
    }

    private fun setListeners() {
        tabList.forEachIndexed { index, navTab ->
            navTab.wrapper.setOnClickListener { view ->
                toggleTab(index)
                // toggleTab runs first, so the highlight changes before the host replies through
                // the completion.
                callback?.onTabChanged(index, ::updateForwardBackwardNavBar)
            }
        }

        findViewById<ImageView>(R.id.iv_trends_nav_back)!!.setOnClickListener {
            // Disabling the arrow ignores repeated taps until the callback calls
            // updateForwardBackwardNavBar with new flags; with no callback set, the arrow stays
            // disabled.
            it.isEnabled = false
            callback?.onBackPressed(::updateForwardBackwardNavBar)
        }

        findViewById<ImageView>(R.id.iv_trends_nav_next)!!.setOnClickListener {
            it.isEnabled = false
            callback?.onNextPressed(::updateForwardBackwardNavBar)
        }
    }

    private fun toggleTab(index: Int) {
        // Selecting the current tab does nothing, and its wrapper is also disabled below so it
        // cannot be tapped again.
        if (selectedTab == index) return

        tabList[index].apply {
            text.textColorResource = R.color.colorPrimary
            underline.visibility = View.VISIBLE
            wrapper.isEnabled = false
        }

        // Skips the initial -1 state, when no tab was highlighted before.
        if (selectedTab in 0..3) {
            tabList[selectedTab].apply {
                text.textColorResource = R.color.grey_text2
                underline.visibility = View.INVISIBLE
                wrapper.isEnabled = true
            }
        }
        selectedTab = index
    }

    /**
     * Both flags default to false, so a caller passing only text disables both arrows.
     */
    fun updateForwardBackwardNavBar(text: String, enableBack: Boolean = false, enableNext: Boolean = false) {
        val setNavImage = { view: ImageView, enable: Boolean ->
            view.isEnabled = enable
            when (view.id) {
                // The icon is chosen by view id: the back id gets the back icons and any other id
                // gets the next icons, black when enabled and light when disabled.
                R.id.iv_trends_nav_back -> view.setImageResource(if (enable) R.drawable.ic_back_black else R.drawable.ic_back_light)
                else -> view.setImageResource(if (enable) R.drawable.ic_next_black else R.drawable.ic_next_light)
            }
        }

        findViewById<CustomFontTextView>(R.id.tv_trends_nav_text)!!.apply {
            this.text = text
        }

        findViewById<ImageView>(R.id.iv_trends_nav_back)!!.also {
            setNavImage(it, enableBack)
        }
        findViewById<ImageView>(R.id.iv_trends_nav_next)!!.also {
            setNavImage(it, enableNext)
        }
    }

    /**
     * Highlights the tab directly instead of clicking it, so the host gets
     * selectPerspectiveWithIndex rather than onTabChanged; the callback is called even when the
     * tab was already selected.
     */
    fun goTo(perspective: Int, indexInPerspective: Int) {
        toggleTab(perspective)
        callback?.selectPerspectiveWithIndex(perspective, indexInPerspective, ::updateForwardBackwardNavBar)
    }

    fun selectTab(tabIndex: Int) {
        // performClick goes through the click listener set in setListeners, so it both highlights
        // the tab and calls onTabChanged.
        tabList[tabIndex].wrapper.performClick()
    }

    fun setCallback(callback: CallBack) { this.callback = callback }



    /**
     * Reloads the four tab labels from languageContext with the same lookups as initView, so they
     * follow a change of language.
     */
    fun resetAllTexts() {
        UVPApp.appContext.languageContext.also { context ->
            findViewById<CustomFontTextView>(R.id.tv_card_trends_day)!!.also {
                it.text = context.getString(R.string.day)
            }
            findViewById<CustomFontTextView>(R.id.tv_card_trends_week)!!.also {
                it.text = context.getString(R.string.week)
            }
            findViewById<CustomFontTextView>(R.id.tv_card_trends_month)!!.also {
                it.text = context.getString(R.string.month)
            }
            findViewById<CustomFontTextView>(R.id.tv_card_trends_year)!!.also {
                it.text = context.getString(R.string.year)
            }
        }
    }


    //region Constructors
    constructor(context: Context) : super(context) {
        // Every constructor calls initView, so the layout and listeners are set up however the
        // view is created.
        initView(context)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }
    //endregion
}
