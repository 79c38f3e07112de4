/*
 * A card view that shows a pollutant's question, answer and current value, plus an optional gauge
 * and an expandable "learn more" list. The constructors inflate the layout and wire the dropdown
 * toggle through initView, and setup then fills every field from a PollutantDescription. The
 * card's learnMoreList is the same list instance the nested LearnMoreAdapter reads, so
 * updateLearnMoreList changes rows by editing it in place and then notifying the adapter. The
 * expand state and the two dropdown titles are fields shared between setup and the click listener.
 */
package us.ixdelin.uvsense.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import kotlinx.android.synthetic.main.card_pollutant_description.view.*
import kotlinx.android.synthetic.main.layout_aqi_meter.view.*
import kotlinx.android.synthetic.main.layout_learn_more_dropdown.view.*
import kotlinx.android.synthetic.main.list_item_learn_more.view.*

import org.jetbrains.anko.dimen
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.about.BrowserActivity
import us.ixdelin.uvsense.extensions.threeDigitsOnly
import us.ixdelin.uvsense.extensions.setMargin
import us.ixdelin.uvsense.models.LearnMoreItem
import us.ixdelin.uvsense.models.PollutantDescription
import us.ixdelin.uvsense.utils.getSpannableBoldHeading
import us.ixdelin.uvsense.utils.getSpannableSuperScript

class PollutantDescriptionCard : FrameLayout {

    /**
     * Passed by reference to LearnMoreAdapter, so it must only be mutated in place, never
     * reassigned, or the adapter would keep showing the old list.
     */
    private val learnMoreList: MutableList<LearnMoreItem> = mutableListOf()
    /**
     * Read and flipped only by the collapsed-view click listener, including the simulated click
     * from setup.
     */
    private var isLearnMoreExpanded = false
    /**
     * Filled by setup from the learn-more model; the click listener swaps between this and
     * learnMoreCloseTitle, so both stay unset until setup runs.
     */
    private var learnMoreOpenTitle = ""
    private var learnMoreCloseTitle = ""

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    /**
     * Inflates with a null parent and then adds the view by hand; the synthetic view lookups below
     * only resolve after addView, so that call must come first.
     */
    private fun initView(context: Context) {
        val view = View.inflate(context, R.layout.card_pollutant_description, null)
        addView(view)

        tv_main_current_val_label.text = UVPApp.appContext.languageContext
                .getString(R.string.current_value_label)

        // The adapter gets the empty shared list now; rows appear once setup calls
        // updateLearnMoreList.
        val recyclerView = learn_more_dropdown.learn_more_list
        recyclerView.adapter = LearnMoreAdapter(learnMoreList)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.isNestedScrollingEnabled = false

        // Each click toggles between states: it hides or shows the expanded list, swaps the title,
        // and turns the arrow icon by 180 degrees.
        learn_more_dropdown.collapsed_view.setOnClickListener {
            if (isLearnMoreExpanded) {
                isLearnMoreExpanded = false
                learn_more_dropdown.expanded_view.visibility = View.GONE
                learn_more_dropdown.collapsed_view.tv_title_text.text = learnMoreOpenTitle
                learn_more_dropdown.collapsed_view.iv_up_down.rotation = 0f

            } else {
                isLearnMoreExpanded = true
                learn_more_dropdown.expanded_view.visibility = View.VISIBLE
                learn_more_dropdown.collapsed_view.tv_title_text.text = learnMoreCloseTitle
                learn_more_dropdown.collapsed_view.iv_up_down.rotation = 180f
            }
        }
    }

    /**
     * showDropdown only hides the collapsed header, not the whole dropdown, and expandDropDown
     * simulates a click, so it toggles rather than forces open: calling setup twice with true on
     * the same card leaves the list collapsed.
     */
    fun setup(pollutantDescription: PollutantDescription, showDropdown: Boolean = true, expandDropDown: Boolean = false) {
        tv_main_question.text = pollutantDescription.mainQuestion
        tv_main_answer.text = pollutantDescription.mainAnswer

        val currentValue = pollutantDescription.currentValue
        // A blank value hides both the label and the value; a non-blank one shows them.
        if (currentValue.isNotBlank()) {
            tv_current_value.text = currentValue

            tv_main_current_val_label.visibility = View.VISIBLE
            // Alpha is reset to 0 and animated to 1 with zero duration, so the view becomes fully
            // opaque at once, even if an earlier fade-out left it transparent.
            tv_main_current_val_label.alpha = 0f
            ObjectAnimator.ofFloat(tv_main_current_val_label, View.ALPHA, 1f).apply {
                duration = 0L
            }.start()

            tv_current_value.visibility = View.VISIBLE
            tv_current_value.alpha = 0f
            ObjectAnimator.ofFloat(tv_current_value, View.ALPHA, 1f).apply {
                duration = 0L
            }.start()
        } else {
            // The fade-out also has zero duration, and its end listener sets GONE, so the views
            // stop taking space in the layout and are not just transparent.
            ObjectAnimator.ofFloat(tv_main_current_val_label, View.ALPHA, 0f).apply {
                duration = 0L
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        tv_main_current_val_label.visibility = View.GONE
                    }
                })
            }.start()

            ObjectAnimator.ofFloat(tv_current_value, View.ALPHA, 0f).apply {
                duration = 0L
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        tv_current_value.visibility = View.GONE
                    }
                })
            }.start()
        }

        tv_current_val_unit_part_one.text = pollutantDescription.unitPartOne
        tv_current_val_unit_part_two.text = pollutantDescription.unitPartTwo


        // Only the description whose pollutantName is exactly "baqi" gets the meter, separators,
        // explanatory text and source link; every other pollutant hides all six views.
        if (pollutantDescription.pollutantName != "baqi") {
            aqi_meter.visibility = View.GONE
            separator_1.visibility = View.GONE
            tv_baqi_text.visibility = View.GONE
            separator_11.visibility = View.GONE
            tv_source_text.visibility = View.GONE
            iv_breezometer_log.visibility = View.GONE
        } else {

            aqi_meter.visibility = View.VISIBLE
            separator_1.visibility = View.VISIBLE
            tv_baqi_text.visibility = View.VISIBLE
            tv_baqi_text.text = UVPApp.appContext.languageContext
                    .getString(R.string.baqi_text)

            tv_source_text.text = UVPApp.appContext.languageContext
                    .getString(R.string.source_breezometer)
            iv_breezometer_log.visibility = View.VISIBLE
            separator_11.visibility = View.VISIBLE
            tv_source_text.visibility = View.VISIBLE
            tv_source_text.setOnClickListener {
                context.startActivity<BrowserActivity>(
                        "url_to_open" to "https://breezometer.com/real-time-air-quality/?partner=loreal",
                        "page_title" to "Breezometer")
            }

            // The pointer moves only for whole-number values; "42" places it, while "42.5" or
            // blank text leaves it where it was.
            if (pollutantDescription.currentValue.toIntOrNull() != null) {
                positionBaqiPointer(pollutantDescription.currentValue.toInt())
            }
        }

        // When isLearnMorePresent is true, learnMore must be non-null, because the !! on the list
        // read below would throw.
        if (!pollutantDescription.isLearnMorePresent) {
            learn_more_dropdown.visibility = View.GONE
        } else {
            learn_more_dropdown.visibility = View.VISIBLE
            // Stores both titles so the click listener can swap them, and shows the open title at
            // once.
            pollutantDescription.learnMore?.let {
                learn_more_dropdown.tv_title_text.text = it.learnMoreOpenTitle
                learnMoreOpenTitle = it.learnMoreOpenTitle
                learnMoreCloseTitle = it.learnMoreCloseTitle
            }
            updateLearnMoreList(pollutantDescription.learnMore!!.learnMoreItemList)

            if (showDropdown) {
                collapsed_view.visibility = View.VISIBLE
                collapsed_view.alpha = 0f
                ObjectAnimator.ofFloat(collapsed_view, View.ALPHA, 1f).apply {
                    duration = 0L
                }.start()
            } else {
                ObjectAnimator.ofFloat(collapsed_view, View.ALPHA, 0f).apply {
                    duration = 0L
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            collapsed_view.visibility = View.GONE
                        }
                    })
                }.start()
            }
        }

        if (expandDropDown) {
            learn_more_dropdown.collapsed_view.performClick()
        }
    }

    /**
     * Maps a value onto the meter's horizontal bias by dividing by 100, so 42 gives 0.42, placing
     * the triangle 42% of the way across its constraints. Inputs outside 0 to 100 give a bias
     * outside the 0 to 1 range.
     */
    fun positionBaqiPointer(baqiValue: Int) {
        (aqi_meter.iv_triangle.layoutParams as ConstraintLayout.LayoutParams).apply {
            horizontalBias = (baqiValue / 100.toFloat())

            // Reassigning the layout params is what makes the view apply the new bias; changing
            // the object alone would not trigger a new layout.
            aqi_meter.iv_triangle.layoutParams = this
        }
    }

    /**
     * Changes only the text; visibility is still whatever the last setup chose, so a card set up
     * with a blank value keeps this text hidden.
     */
    fun updateCurrentValue(newCurrent: String) {
        tv_current_value.text = newCurrent
    }

    /**
     * Clears and refills the list the adapter holds, then notifies it, so the RecyclerView rebinds
     * every row.
     */
    private fun updateLearnMoreList(list: List<LearnMoreItem>) {

        learnMoreList.clear()
        learnMoreList.addAll(list)

        learn_more_dropdown.learn_more_list.adapter?.notifyDataSetChanged()
    }

    /**
     * Reads straight from the card's shared list, so its count and rows follow whatever
     * updateLearnMoreList last put there.
     */
    class LearnMoreAdapter(private val learnMoreList: MutableList<LearnMoreItem>) :
            RecyclerView.Adapter<LearnMoreAdapter.LearnMoreViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LearnMoreAdapter.LearnMoreViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_learn_more, viewGroup, false)

            return LearnMoreAdapter.LearnMoreViewHolder(view)
        }

        override fun getItemCount(): Int {
            return learnMoreList.size
        }

        override fun onBindViewHolder(viewHolder: LearnMoreAdapter.LearnMoreViewHolder, position: Int) {

            // The last flag is true only for the final position, for example position 2 of a
            // three-item list.
            viewHolder.bind(learnMoreList[position], position == learnMoreList.size -1)
        }

        class LearnMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            @SuppressLint("SetTextI18n")
            fun bind(learnMoreItem: LearnMoreItem, isLast: Boolean) = with(itemView) {
                itemView.tv_current_val_label.text = UVPApp.appContext.languageContext
                        .getString(R.string.current_value_label)
                itemView.tv_safe_value_label.text = UVPApp.appContext.languageContext
                        .getString(R.string.safe_value)

                // An iconId of 0 means no icon: the title takes a 20dp start margin where the icon
                // would be. With an icon, the start margin is 0 and the bottom margin is 12dp.
                if (learnMoreItem.iconId == 0) {
                    itemView.iv_icon.visibility = View.GONE
                    tv_title.setMargin(startMargin = context.dimen(R.dimen._20dp), bottomMargin = context.dimen(R.dimen._20dp))
                } else {
                    itemView.iv_icon.visibility = View.VISIBLE
                    itemView.iv_icon.setImageResource(learnMoreItem.iconId)
                    tv_title.setMargin(startMargin = 0, bottomMargin = context.dimen(R.dimen._12dp))
                }

                itemView.tv_title.text = learnMoreItem.title
                val sourceText = UVPApp.appContext.languageContext.getString(R.string.source)
                val effectsText = UVPApp.appContext.languageContext.getString(R.string.effects)
                // The heading word is placed before the item text and is also passed as the part
                // to mark bold.
                itemView.tv_sources.text = getSpannableBoldHeading("$sourceText ${learnMoreItem.sourceText}", sourceText)
                itemView.tv_effects.text = getSpannableBoldHeading("$effectsText ${learnMoreItem.effectsText}", effectsText)

                itemView.tv_learn_more_current_value.text = learnMoreItem.currentValue
                // Builds the unit from both parts and passes the second part separately to the
                // superscript helper. The safe-value unit below is built the same way.
                itemView.tv_learn_more_unit_part_one.text = getSpannableSuperScript(
                        learnMoreItem.unitFirstPart + learnMoreItem.unitSecondPart, learnMoreItem.unitSecondPart)

                // When the flag is false, the safe value, its label and its unit are all hidden.
                // Rows are recycled, so the true branch must set them back to VISIBLE.
                if (!learnMoreItem.isSafeValuePresent) {
                    itemView.tv_safe_value.visibility = View.GONE
                    itemView.tv_safe_value_label.visibility = View.GONE
                    itemView.tv_safe_value_unit_part_one.visibility = View.GONE
                } else {
                    itemView.tv_safe_value.visibility = View.VISIBLE
                    itemView.tv_safe_value_label.visibility = View.VISIBLE
                    itemView.tv_safe_value_unit_part_one.visibility = View.VISIBLE

                    itemView.tv_safe_value.text = learnMoreItem.safeValue?.threeDigitsOnly().toString()
                    itemView.tv_safe_value_unit_part_one.text = getSpannableSuperScript(
                            learnMoreItem.unitFirstPart + learnMoreItem.unitSecondPart, learnMoreItem.unitSecondPart)
                }

                // Highlight the current value when it exceeds the safe value
                val colorId = if (learnMoreItem.currentValue.toFloatOrNull()?.let {
                                it > (learnMoreItem.safeValue
                                        ?: Float.MAX_VALUE) } == true) {
                    R.color.crimson
                } else {
                    R.color.colorPrimary
                }
                // The value and its unit share one color, so they always match.
                tv_learn_more_current_value.textColorResource = colorId
                tv_learn_more_unit_part_one.textColorResource = colorId
            }
        }

    }

}
