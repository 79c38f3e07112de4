/*
 * Shows a list of trends that a StatisticsHelper loads and reports back to this fragment through
 * callbacks. In onCreate the fragment registers itself as the helper's callback. Once the view
 * exists, it wires the nav card to the helper, shows a wait label in place of the content and
 * starts the helper. From then on the helper drives the screen: load start and finish open and
 * close a loading dialog, the no-data and has-data callbacks switch between the label and the
 * content, and setTrends feeds the adapter.
 */
package us.ixdelin.uvsense.controllers.trends

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vicpin.krealmextensions.queryAll

import kotlinx.android.synthetic.main.fragment_trends.view.*

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.BaseActivity
import us.ixdelin.uvsense.controllers.bases.BaseDialog
import us.ixdelin.uvsense.controllers.bases.HomeBaseFragment
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.utils.Do
import us.ixdelin.uvsense.viewHelpers.StatisticsHelper
import us.ixdelin.uvsense.viewHelpers.StatisticsHelperCallback

class TrendsFragment : HomeBaseFragment(), StatisticsHelperCallback
{
    // Holds the dialog from the latest showLoader so it can be closed later; hideLoader closes it
    // but does not clear this field.
    private var loadingDialog: BaseDialog? = null
    // Created lazily and kept for the fragment's lifetime, so the same adapter is reattached if
    // the view is rebuilt.
    private val trendsAdapter by lazy { TrendsAdapter(true) }
    private val statisticsHelper by lazy { StatisticsHelper() }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Set before any view exists, so that statisticsHelper.init() in setup can already report
        // back to this fragment.
        statisticsHelper.callback = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.fragment_trends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are set before setup, so the nav card already forwards to the helper when init
        // starts loading.
        setListeners()
        setup()
    }

    override fun onStop()
    {
        super.onStop()
        // Closes the loading dialog when the fragment stops, so it does not stay open after the
        // fragment is hidden.
        hideLoader()
    }

    override fun onResume()
    {
        super.onResume()
        // Selects the nav tab that matches the helper's current perspective, keeping the two in
        // step after a resume.
        view!!.fragment_trends_nav_card.selectTab(statisticsHelper.selectedPerspective)
    }

    private fun setup()
    {
        view!!.wait_label.text = UVPApp.appContext.languageContext.getString(R.string.please_wait)
        // Dimension resources are already in pixels
        view!!.wait_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._20sp))
        view!!.wait_label.visibility = View.VISIBLE
        view!!.content_container.visibility = View.GONE
        view!!.rv_trends.adapter = trendsAdapter
        // Runs last, after the adapter is attached, so trends delivered through setTrends have a
        // list to show.
        statisticsHelper.init()
    }

    private fun setListeners()
    {
        view!!.fragment_trends_nav_card.setCallback(statisticsHelper)
    }

    // True shows the no-data text at 16sp, smaller than the 20sp wait text, and hides the content;
    // false shows only the content.
    private fun toggleNoDataView(noDataView: Boolean)
    {
        if (noDataView)
        {
            view!!.wait_label.text = UVPApp.appContext.languageContext.getString(R.string.trends_no_data_text)
            view!!.wait_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._16sp))
            view!!.wait_label.visibility = View.VISIBLE
            view!!.content_container.visibility = View.GONE
        } else
        {
            view!!.wait_label.visibility = View.GONE
            view!!.content_container.visibility = View.VISIBLE
        }
    }

    private fun hideLoaderAndScrollToTop()
    {
        hideLoader()

        // The block checks again that the fragment and activity are alive, so the list is only
        // touched if that still holds when the block runs.
        Do.atEoq {
            if (isAdded && !isDetached && !isRemoving && activity != null && activity?.isFinishing == false && activity?.isDestroyed == false)
            {
                view!!.rv_trends.fling(0, 0)
                view!!.rv_trends.smoothScrollToPosition(0)
            }
        }
    }

    private fun showLoader()
    {
        // Closes any earlier dialog first, so two loading dialogs are never open at once.
        loadingDialog?.let {
            closeDialog(it)
        }
        // Requires the host activity to be a BaseActivity; the localized trends label is inserted
        // into the loading message.
        loadingDialog = (activity as BaseActivity).openLoadingDialog(getString(R.string.loading_msg, UVPApp.appContext.languageContext.getString(R.string.trends)), false)
    }

    private fun hideLoader()
    {
        if (activity != null && activity?.isFinishing == false)
        {
            loadingDialog?.let {
                // Closes the dialog only if it is still added, which avoids closing one that was
                // never shown or is already gone.
                if (it.isAdded)
                    closeDialog(it)
            }
        }
    }

    override val tagText: String
        get() {
            return this.javaClass.name
        }

    override fun resetAllTexts()
    {
        val languageContext: Context = UVPApp.appContext.languageContext
        view!!.wait_label.text =
                if (ReadingPair().queryAll().isEmpty())
                    languageContext.getString(R.string.trends_no_data_text)
                else
                    languageContext.getString(R.string.please_wait)

        view!!.fragment_trends_nav_card.resetAllTexts()
    }

    override fun noDataCallback()
    {
        if (isAdded && !isDetached && !isRemoving && activity != null && activity?.isFinishing == false && activity?.isDestroyed == false)
        {
            // On the no-data path the loader is dismissed before the label switches to the no-data
            // text.
            hideLoaderAndScrollToTop()
            toggleNoDataView(true)
        }
    }

    override fun hasDataCallback()
    {
        if (isAdded && !isDetached && !isRemoving && activity != null && activity?.isFinishing == false && activity?.isDestroyed == false)
        {
            toggleNoDataView(false)
        }
    }

    override fun dataLoadStarted()
    {
        showLoader()
    }

    override fun dataLoadFinished()
    {
        hideLoaderAndScrollToTop()
    }

    override fun setupFinished()
    {
        if (isAdded && !isDetached && !isRemoving && activity != null && activity?.isFinishing == false && activity?.isDestroyed == false)
        {
            view!!.wait_label.visibility = View.GONE
            view!!.content_container.visibility = View.VISIBLE
        }

        // Called even when the liveness check fails, so the home activity is always told that
        // rendering finished.
        homeActivityInterface?.renderFinished()
    }

    override fun setTrends(trends: List<Trend>)
    {
        trendsAdapter.trends = trends
    }

    override fun canShowData(): Boolean
    {
        // Same liveness check as the callbacks, plus hasFragmentRemoved() must return false.
        return !hasFragmentRemoved() && isAdded && !isDetached && !isRemoving && activity != null && activity?.isFinishing == false && activity?.isDestroyed == false
    }

    override fun showData(): StatisticsHelper.Companion.ShowData
    {
        // This fragment always asks the helper for the ALL display mode.
        return StatisticsHelper.Companion.ShowData.ALL
    }

    override fun onBack(): Boolean
    {
        return false
    }
}
