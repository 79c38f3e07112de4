/*
 * Lets the user pick one option from the views in ll_options_container and returns an Int result,
 * plus any activity id, to the caller. setupView tags each option with its index and draws all of
 * them unselected. selectOption then bolds one option, copies its text into valueText and enables
 * the next button. The listeners end the screen with setResult. selectedIndex is the shared state
 * and is saved across recreation; setupView must run before selectOption and setListener because
 * both rely on the tags it sets.
 */
package us.ixdelin.uvsense.controllers.userActivities

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import kotlinx.android.synthetic.main.activity_water_resistance_selection.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.setTextColorResource
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.views.CustomFontTextView

class WaterResistanceSelectionActivity : LocationPermissionBaseActivity() {

    // -1 means no option is selected yet
    private var selectedIndex = -1
    private var activityId : String? = null
    private val regularFont = "MuliRegular.ttf"
    private val boldFont = "MuliBold.ttf"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_water_resistance_selection)

        setupView()
        // A saved bundle takes priority over the intent extra, and a missing key falls back to -1.
        // Any value outside the child range leaves nothing selected and the next button disabled.
        selectOption(savedInstanceState?.getInt(SELECTED_INDEX, -1) ?: this.intent.getIntExtra(SELECTED_INDEX, -1))
        // May be null when the screen was started through the overload without an id; it is echoed
        // back unchanged in every OK result.
        activityId = this.intent.getStringExtra(ACTIVITY_ID)
        setListener()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SELECTED_INDEX, selectedIndex)
    }

    private fun setListener() {

        (0 until ll_options_container.childCount).forEach {
            val view = ll_options_container.getChildAt(it) as CustomFontTextView
            view.setOnClickListener {
                // The tag holds the child index set in setupView, so the cast to Int relies on
                // setupView having run first.
                selectOption(it.tag as Int)
            }
        }

        iv_back.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }

        skipButton.setOnClickListener {
            // Skip returns 40 regardless of what is currently selected.
            setResult(RESULT_OK, intentFor<Activity>(EXTRA_VAL_RESULT to 40, ACTIVITY_ID to activityId))
            finish()
        }

        doNotKnowBtn.setOnClickListener {
            setResult(RESULT_OK, intentFor<Activity>(EXTRA_VAL_RESULT to 40, ACTIVITY_ID to activityId)) //default water resistance
            finish()
        }

        nextTextBtn.setOnClickListener {
            // The button is only enabled after a valid selection, so selectedIndex is at least 0
            // here.
            setResult(RESULT_OK, intentFor<Activity>(EXTRA_VAL_RESULT to getSelectedValue(selectedIndex), ACTIVITY_ID to activityId))
            finish()
        }
    }

    // tags every option with its position and shows all of them unselected
    private fun setupView() {
        setTextsDynamically()
        (0 until ll_options_container.childCount).forEach {
            val view = (ll_options_container.getChildAt(it) as CustomFontTextView)
            view.run {
                tag = it
                typeface = Typeface.createFromAsset(assets, "fonts/$regularFont")
                setTextColorResource(R.color.grey_text2)
            }
        }

        valueText.text = ""
        setNextButtonState(false)
    }

    private fun selectOption(position: Int) {
        if (position in 0 until ll_options_container.childCount) {
            // Clicking the already selected option is a no-op, so the fonts are not reloaded.
            if (selectedIndex != position) {
                setNextButtonState(true)

                // Restores the previous choice to the regular font and grey colour; it is skipped
                // on the first selection.
                if (selectedIndex != -1) {
                    val selectedView = ll_options_container.getChildAt(selectedIndex) as CustomFontTextView
                    selectedView.apply {
                        typeface = Typeface.createFromAsset(assets, "fonts/$regularFont")
                        setTextColorResource(R.color.grey_text2)
                    }
                }

                val view = ll_options_container.getChildAt(position) as CustomFontTextView
                view.run {
                    typeface = Typeface.createFromAsset(assets, "fonts/$boldFont")
                    setTextColorResource(android.R.color.black)
                    valueText.text = text
                }
                selectedIndex = position
            }
        }
    }

    private fun setNextButtonState(enabled: Boolean) {
        if (enabled) {
            nextTextBtn.isEnabled = true
            nextTextBtn.setTextColorResource(R.color.highlight_blue)
        } else {
            nextTextBtn.isEnabled = false
            nextTextBtn.setTextColorResource(R.color.light_grey)
        }
    }
    /**
     * Reapplies the localized strings without touching the current selection.
     */
    override fun resetAllText() {
        setTextsDynamically()
    }

    private fun setTextsDynamically() {
        // Strings come from the app's language context rather than from this activity's own
        // resources.
        val context= UVPApp.appContext.languageContext
        tv_heading.text = context.getString(R.string.sunscreen)
        skipButton.text = context.getString(R.string.skip_text)
        headerText.text = context.getString(R.string.water_resistance_selection_activity_header_txt)
        doNotKnowBtn.text = context.getString(R.string.i_don_t_know)
        nextTextBtn.text = context.getString(R.string.next_text)
    }

    /**
     * For example, index 0 gives 40 and index 1 gives 80. Any other index, including -1, falls
     * back to 40.
     */
    private fun getSelectedValue(selectedIndex: Int): Int {
        return when (selectedIndex) {
            0 -> 40
            1 -> 80
            else -> 40
        }
    }

    companion object {
        private const val SELECTED_INDEX = "selected_index"
        const val ACTIVITY_ID = "activity_id"
        const val EXTRA_VAL_RESULT = "result"

        const val DEF_WATER_RESISTANCE = 40
        /**
         * Without an activity id, the result intent carries a null ACTIVITY_ID.
         */
        fun getIntent(context: Context, selectedIndex: Int)
                = context.intentFor<WaterResistanceSelectionActivity>(SELECTED_INDEX to selectedIndex)

        fun getIntent(context: Context, selectedIndex: Int, activityId: String)
                = context.intentFor<WaterResistanceSelectionActivity>(SELECTED_INDEX to selectedIndex, ACTIVITY_ID to activityId)
    }

    /**
     * Unconditionally allows full-screen notifications on this screen.
     */
    override fun canShowFullScreenNotification(): Boolean {
        return true
    }
}
