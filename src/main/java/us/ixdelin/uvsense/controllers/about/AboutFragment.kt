/*
 * Shows the about screen as two lists, each fed by its own adapter, and opens a BrowserActivity
 * when a row is tapped. The adapters are built in setup, which runs from onViewCreated, so
 * resetAllTexts only works once the view exists. Before that, the lateinit fields throw. Each tap
 * logs an analytics event with the row title, then passes the URL and title on as intent extras.
 */
package us.ixdelin.uvsense.controllers.about

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.analytics.Action
import us.ixdelin.uvsense.analytics.Category
import us.ixdelin.uvsense.analytics.tagEvent
import us.ixdelin.uvsense.controllers.bases.HomeBaseFragment
import us.ixdelin.uvsense.viewHelpers.AboutPrimaryAdapter
import us.ixdelin.uvsense.viewHelpers.AboutSecondaryAdapter

class AboutFragment : HomeBaseFragment() {

    companion object {
        fun newInstance(): AboutFragment {
            return AboutFragment()
        }
    }

    override val tagText: String
        get() {
            return AboutFragment::class.java.name
        }

    /**
     * Set in setup; reading either one before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var aboutPrimaryAdapter: AboutPrimaryAdapter
    private lateinit var aboutSecondaryAdapter: AboutSecondaryAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup()
    }

    private fun setup() {
        aboutPrimaryAdapter = AboutPrimaryAdapter(onItemTapped = ::openCustomBrowser)
        requireView().findViewById<RecyclerView>(R.id.list_primary).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = aboutPrimaryAdapter
            // Turns off the list's own nested scrolling, so it does not pass scroll gestures to a
            // nested-scrolling parent.
            isNestedScrollingEnabled = false
        }

        aboutSecondaryAdapter = AboutSecondaryAdapter(onItemTapped = ::openCustomBrowser)
        requireView().findViewById<RecyclerView>(R.id.list_secondary).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = aboutSecondaryAdapter
            isNestedScrollingEnabled = false
        }

        // Tells the host that both lists are in place; this is skipped when no host interface is
        // attached.
        homeActivityInterface?.renderFinished()
    }

    private fun openCustomBrowser(title: String, url: String) {
        tagEvent(Category.ABOUT_MENU, Action.SELECT, title)

        val intent = Intent(activity, BrowserActivity::class.java)
        // The extras are stored under these two keys, and the receiving activity must read the
        // same names.
        intent.putExtra("url_to_open", url)
        intent.putExtra("page_title", title)
        startActivity(intent)
    }

    /**
     * Makes both lists rebind every row.
     */
    override fun resetAllTexts() {
        aboutPrimaryAdapter.notifyDataSetChanged()
        aboutSecondaryAdapter.notifyDataSetChanged()
    }

    override fun onBack(): Boolean {
        return false
    }

}
