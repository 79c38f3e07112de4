/*
 * Shows a UV exposure detail screen. It fills the header and description cards with text from the
 * app's language context, hands a trends tab bar to a StatisticsHelper, and shows trends in a
 * list. onCreate sets the layout, then registers this activity as the helper's callback, then
 * calls setupView. The overridden StatisticsHelperCallback methods open and close a loading
 * dialog, switch between the statistics view and a no-data label, and pass trends to the list
 * adapter.
 */
package us.ixdelin.uvsense.controllers.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import java.util.Locale

import kotlinx.android.synthetic.main.activity_uvexposure_detail.*

import org.jetbrains.anko.setTextColorResource

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.BaseActivity
import us.ixdelin.uvsense.controllers.bases.BaseDialog
import us.ixdelin.uvsense.controllers.trends.Trend
import us.ixdelin.uvsense.controllers.trends.TrendsAdapter
import us.ixdelin.uvsense.viewHelpers.StatisticsHelper
import us.ixdelin.uvsense.viewHelpers.StatisticsHelperCallback
import us.ixdelin.uvsense.views.CustomFontTextView

class UVExposureDetailActivity : BaseActivity(), StatisticsHelperCallback {
    /**
     * Created on first access, which is the callback assignment in onCreate.
     */
    private val statisticsHelper : StatisticsHelper by lazy {
        StatisticsHelper()
    }

    /**
     * Created lazily in setupView and reused by every later setTrends call.
     */
    private val trendsAdapter : TrendsAdapter by lazy {
        TrendsAdapter(false)
    }

    private var loadingDialog : BaseDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_uvexposure_detail)

        // Set before setupView runs the helper's init, so any callback the helper makes during
        // init already reaches this activity.
        statisticsHelper.callback = this

        setupView()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the selected tab is set again from the helper's current
        // perspective, for example after returning from another screen.
        trends_nav_card.selectTab(statisticsHelper.selectedPerspective)
    }

    private fun setupView() {
        setTextsDynamically()

        // Runs after the texts are set and before the adapter and the tab bar callback are
        // attached.
        statisticsHelper.init()

        rv_trends.adapter = trendsAdapter

        trends_nav_card.setCallback(statisticsHelper)
    }

    private fun setTextsDynamically() {
        // Strings come from the language context, not the activity's resources; resetAllText calls
        // this whole method again to reapply them.
        val languageContext = UVPApp.appContext.languageContext

        //region - Header
        header.elevation = resources.getDimension(R.dimen._2dp)

        // The title is upper-cased with the device's default locale.
        header.findViewById<CustomFontTextView>(R.id.header_title).text = languageContext.getString(R.string.uv_exposure).toUpperCase(Locale.getDefault())
        header.findViewById<CustomFontTextView>(R.id.header_title).setTextColorResource(R.color.melange_grey)

        header.findViewById<ImageView>(R.id.back_button).setOnClickListener {
            finish()
        }
        //endregion

        //region - Description cards
        description_card_one.findViewById<CustomFontTextView>(R.id.tv_heading).text = languageContext.getString(R.string.heading_one_text)
        description_card_one.findViewById<CustomFontTextView>(R.id.tv_description).text = languageContext.getString(R.string.desc_one_text)

        description_card_two.findViewById<CustomFontTextView>(R.id.tv_heading).text = languageContext.getString(R.string.heading_two_text)
        description_card_two.findViewById<CustomFontTextView>(R.id.tv_description).text = languageContext.getString(R.string.desc_two_text)

        description_card_three.findViewById<CustomFontTextView>(R.id.tv_type_two_heading).text = languageContext.getString(R.string.heading_three_text)
        description_card_three.findViewById<CustomFontTextView>(R.id.tv_type_two_sub_heading_one).text = languageContext.getString(R.string.heading_three_subheading_one_text)
        description_card_three.findViewById<CustomFontTextView>(R.id.tv_type_two_sub_heading_two).text = languageContext.getString(R.string.heading_three_subheading_two_text)

        description_card_three.findViewById<CustomFontTextView>(R.id.tv_type_two_description_one).text = languageContext.getString(R.string.desc_three_part_one_text)
        description_card_three.findViewById<CustomFontTextView>(R.id.tv_type_two_description_two).text = languageContext.getString(R.string.desc_three_part_two_text)
        description_card_three.findViewById<CustomFontTextView>(R.id.tv_type_two_description_three).text = languageContext.getString(R.string.desc_four_text)
        //endregion
    }

    //region - BaseActivity overrides

    override fun canShowFullScreenNotification(): Boolean = true

    //region - Loading

    private fun showLoader() {
        // Any earlier dialog is closed first, so repeated load starts leave only one dialog
        // referenced.
        loadingDialog?.let { closeDialog(it) }

        val appContext = UVPApp.appContext

        // The format string comes from the activity's resources, but the inserted word comes from
        // the language context.
        val msg = getString(R.string.loading_msg, appContext.languageContext.getString(R.string.trends))
        loadingDialog = openLoadingDialog(msg, false)
    }

    private fun hideLoader() {
        // While the activity is finishing, the dialog is left as it is.
        if (isFinishing) {
            return
        }

        loadingDialog?.let {
            // closeDialog is called only for a dialog that is currently added; the reference is
            // kept either way.
            if (!it.isAdded) {
                return@let
            }

            closeDialog(it)
        }
    }

    //endregion - Loading

    //endregion BaseActivity

    //region - StatisticsHelperCallback overrides

    override fun hasDataCallback() {
        // A zero duration ends the fade at once, and the end listener then sets the label to GONE
        // so it takes no layout space.
        ObjectAnimator.ofFloat(tv_no_stats_data, View.ALPHA, 0f).apply {
            setDuration(0L)
            // Hide the view once it has faded out
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    tv_no_stats_data.visibility = View.GONE
                }
            })
            start()
        }

        // The view is made visible at alpha 0 first, so it never flashes at full opacity before
        // the animator sets alpha to 1.
        uv_statistics.visibility = View.VISIBLE
        uv_statistics.alpha = 0f
        ObjectAnimator.ofFloat(uv_statistics, View.ALPHA, 1f).apply {
            setDuration(0L)
            start()
        }
    }

    /**
     * The activity itself is the Context handed to the helper.
     */
    override fun getContext(): Context = this

    override fun setupFinished() {
        // Swaps the waiting label for the scrolling content once setup is done.
        wait_label.visibility = View.GONE
        nsv_root.visibility = View.VISIBLE
    }

    override fun resetAllText() {
        // Re-applies every header and card text in the current language.
        setTextsDynamically()
    }

    override fun noDataCallback() {
        // This mirrors hasDataCallback: the label is shown at alpha 0 and faded in instantly, and
        // the statistics view is faded out and then set to GONE.
        tv_no_stats_data.apply {
            visibility = View.VISIBLE
            alpha = 0f
            ObjectAnimator.ofFloat(this, View.ALPHA, 1f).apply {
                setDuration(0L)
                start()
            }
        }

        ObjectAnimator.ofFloat(uv_statistics, View.ALPHA, 0f).apply {
            setDuration(0L)
            // Hide the view once it has faded out
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    uv_statistics.visibility = View.GONE
                }
            })
            start()
        }
    }

    override fun dataLoadFinished() {
        hideLoader()
    }

    override fun dataLoadStarted() {
        showLoader()
    }

    /**
     * This screen always asks the helper for UV dose data.
     */
    override fun showData(): StatisticsHelper.Companion.ShowData = StatisticsHelper.Companion.ShowData.UV_DOSE

    override fun setTrends(trends: List<Trend>) {
        trendsAdapter.trends = trends
    }

    override fun canShowData(): Boolean {
        // Returns false once the activity is destroyed, for example after the back button calls
        // finish.
        return !isDestroyed
    }

    //endregion - StatisticsHelperCallback overrides
}
