/*
 * Shows the user's composite activity records in a RecyclerView, with a wait label while loading
 * and a placeholder when there are none. onViewCreated hides the list and placeholder, loads the
 * records with doAsync on a background thread, then on the UI thread hides the wait label, fades
 * the list in if there are records, and attaches a layout manager and adapter. onResume reloads
 * the records through updateListData and switches between list and placeholder. The adapter is
 * given the same list object that the fragment's field holds, so later in-place edits by
 * updateListData reach it and notifyDataSetChanged redraws the rows.
 */
package us.ixdelin.uvsense.controllers.userActivities

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.support.v4.startActivity
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.HomeBaseFragment
import us.ixdelin.uvsense.models.CompositeActivityData
import us.ixdelin.uvsense.models.PerformedActivity
import us.ixdelin.uvsense.models.UserActivity
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.views.CustomFontTextView

class ActivitiesFragment : HomeBaseFragment() {

    /**
     * Shared by the background loader, onResume and the adapter; it is replaced once in
     * onViewCreated, and after that only updateListData changes its contents in place.
     */
    private var compositeActivitiesData = mutableListOf<CompositeActivityData>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_activities, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // No adapter is attached yet at this point, so the notifyDataSetChanged call inside is
        // skipped by its safe call.
        setTextsDynamically()

        // A zero-duration ObjectAnimator reaches its end alpha at once; on the hidden views below,
        // its end listener then sets GONE, so they take no layout space while loading.
        getView()!!.findViewById<CustomFontTextView>(R.id.waitLabel)?.apply {
            visibility = View.VISIBLE
            alpha = 0f
            ObjectAnimator.ofFloat(this, View.ALPHA, 1f).apply {
                duration = 0
                start()
            }
        }

        getView()!!.findViewById<RecyclerView>(R.id.list)?.apply {
            ObjectAnimator.ofFloat(this, View.ALPHA, 0f).apply {
                duration = 0
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator?) {
                        visibility = View.GONE
                    }
                    override fun onAnimationCancel(animation: Animator?) {}
                    override fun onAnimationRepeat(animation: Animator?) {}
                    override fun onAnimationStart(animation: Animator?) {}
                })
                start()
            }
        }
        getView()!!.findViewById<LinearLayout>(R.id.placeholder)?.apply {
            ObjectAnimator.ofFloat(this, View.ALPHA, 0f).apply {
                duration = 0
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator?) {
                        visibility = View.GONE
                    }
                    override fun onAnimationCancel(animation: Animator?) {}
                    override fun onAnimationRepeat(animation: Animator?) {}
                    override fun onAnimationStart(animation: Animator?) {}
                })
                start()
            }
        }

        // getList runs off the main thread here, so every view change afterwards is posted through
        // runOnUiThread; the fragment must still be attached when the load ends, since activity
        // and getView are force-unwrapped.
        doAsync {
            compositeActivitiesData = CompositeActivityData.getList().toMutableList()

            Log.e("ActivitesFragment", "inside onViewCreated Async block")

            activity!!.runOnUiThread {
                getView()!!.findViewById<CustomFontTextView>(R.id.waitLabel)?.apply{
                    ObjectAnimator.ofFloat(this, View.ALPHA, 0f).apply {
                        duration = 0
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationEnd(animation: Animator?) {
                                visibility = View.GONE
                            }
                            override fun onAnimationCancel(animation: Animator?) {}
                            override fun onAnimationRepeat(animation: Animator?) {}
                            override fun onAnimationStart(animation: Animator?) {}
                        })
                        start()
                    }
                }
                // An empty result leaves the list GONE and does not show the placeholder here;
                // onResume decides whether the placeholder appears.
                if (compositeActivitiesData.isNotEmpty()) {
                    getView()!!.findViewById<RecyclerView>(R.id.list)?.apply{
                        visibility = View.VISIBLE
                        alpha = 0f
                        ObjectAnimator.ofFloat(this, View.ALPHA, 1f).apply {
                            duration = 300
                            start()
                        }
                    }
                }

                Log.e("ActivitesFragment", "inside onViewCreated onUiThread")
                getView()!!.findViewById<RecyclerView>(R.id.list)?.apply {
                    // The layout manager is set before the adapter so the first bind has a layout
                    // to measure rows with.
                    layoutManager = LinearLayoutManager(activity!!)
                }
                getView()!!.findViewById<RecyclerView>(R.id.list)?.apply {
                    // The click lambda ignores the position and opens PerformedActivitiesActivity
                    // with the item's activity id and its performed activities as extras.
                    adapter = UserCompositeActivitiesAdapter(compositeActivitiesData) { compositeActivityData, _ ->
                        startActivity<PerformedActivitiesActivity>(
                            "userActivityId" to compositeActivityData.userActivity.id,
                            "performedActivities" to compositeActivityData.performedActivities
                        )
                    }
                }
                getView()!!.findViewById<RecyclerView>(R.id.list)?.setNestedScrollingEnabled(false)
                // Tells the host that the first render is done; nothing happens if no host
                // interface is set.
                homeActivityInterface?.renderFinished()
            }

        }

    }

    override fun onResume() {
        super.onResume()
        // The block posts straight back to the UI thread, so getList runs on the main thread in
        // onResume.
        doAsync {
            activity!!.runOnUiThread {
                updateListData(CompositeActivityData.getList())
                Log.e("ActivitesFragment", "inside Resume")
                // With records, the placeholder is hidden at once and the list fades in over 300
                // ms; with none, the placeholder fades in over 500 ms and the list is set GONE
                // through a zero-length animation.
                if (compositeActivitiesData.size > 0) {
                    getView()!!.findViewById<LinearLayout>(R.id.placeholder)?.visibility = View.GONE
                    getView()!!.findViewById<RecyclerView>(R.id.list)?.apply{
                        visibility = View.VISIBLE
                        alpha = 0f
                        ObjectAnimator.ofFloat(this, View.ALPHA, 1f).apply {
                            duration = 300
                            start()
                        }
                    }
                } else  {
                    getView()!!.findViewById<LinearLayout>(R.id.placeholder)?.apply{
                        visibility = View.VISIBLE
                        alpha = 0f
                        ObjectAnimator.ofFloat(this, View.ALPHA, 1f).apply {
                            duration = 500
                            start()
                        }
                    }
                    getView()!!.findViewById<RecyclerView>(R.id.list)?.apply {
                        ObjectAnimator.ofFloat(this, View.ALPHA, 0f).apply {
                            duration = 0
                            addListener(object : Animator.AnimatorListener {
                                override fun onAnimationEnd(animation: Animator?) {
                                    visibility = View.GONE
                                }
                                override fun onAnimationCancel(animation: Animator?) {}
                                override fun onAnimationRepeat(animation: Animator?) {}
                                override fun onAnimationStart(animation: Animator?) {}
                            })
                            start()
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the three labels from the app's language context rather than the fragment's resources;
     * used on view creation and again from resetAllTexts.
     */
    private fun setTextsDynamically() {
        val languageContext = UVPApp.appContext.languageContext
        getView()!!.findViewById<CustomFontTextView>(R.id.waitLabel).text = languageContext.getString(R.string.please_wait)
        getView()!!.findViewById<CustomFontTextView>(R.id.tv_no_preformed_activity_msg).text = languageContext.getString(R.string.no_performed_activities)
        getView()!!.findViewById<CustomFontTextView>(R.id.tv_start_activity_msg).text = languageContext.getString(R.string.choose_activity_to_start)
        getView()!!.findViewById<RecyclerView>(R.id.list).getAdapter()?.notifyDataSetChanged()
    }

    /**
     * Clears and refills the existing list rather than assigning a new one, so an adapter built on
     * this list object sees the new rows; the fragment's view must exist because getView is
     * force-unwrapped.
     */
    fun updateListData(compositeActivityList: List<CompositeActivityData>) {
        this.compositeActivitiesData.clear()
        this.compositeActivitiesData.addAll(compositeActivityList)
        getView()!!.findViewById<RecyclerView>(R.id.list).getAdapter()?.notifyDataSetChanged()
    }

    /**
     * Uses the runtime class name, so a subclass would report its own name.
     */
    override val tagText: String
        get() {
            return this::class.java.name
        }

    /**
     * Holds a read-only List that rows are read from at bind and click time; the listener receives
     * the clicked item and its position.
     */
    class UserCompositeActivitiesAdapter(
        private var compositeActivitiesData: List<CompositeActivityData>,
        var listener: (CompositeActivityData, Int) -> Unit
    ) :
        RecyclerView.Adapter<UserCompositeActivitiesAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_composite_activities, parent, false
                )
            ) {
                // The holder reports only a position; the item is looked up in the current list
                // when the click happens.
                listener(compositeActivitiesData[it], it)
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // isLast is true only for the final row, e.g. with 3 records only position 2.
            holder.bindItems(compositeActivitiesData[position], position, (position == compositeActivitiesData.size - 1))
        }

        override fun getItemCount(): Int {
            return compositeActivitiesData.size
        }

        class ViewHolder(var view: View, var listener: (Int) -> Unit) : RecyclerView.ViewHolder(view), View.OnClickListener {

            private val resource: Resources = view.context.resources

            /**
             * Captured once from the inflated layout params so a recycled holder that was last can
             * restore the normal margin.
             */
            private val defaultBottomMargin: Int = (view.layoutParams as RecyclerView.LayoutParams).bottomMargin

            init {
                view.setOnClickListener(this)
            }

            fun bindItems(compositeActivityData: CompositeActivityData, position: Int, isLast: Boolean) {
                // The OTHER entry shows the OTHER constant's own display name in bold across its
                // full length, not the item's display name.
                if(compositeActivityData.userActivity.id == UserActivity.OTHER.id) {
                    val text = UserActivity.OTHER.displayName
                    val spannable = text.let { SpannableString(it) }
                    // The bold span runs from 0 to the text length, e.g. 0 to 5 for a
                    // five-character name.
                    spannable.length.let { StyleSpan(Typeface.BOLD)?.let { it2 -> spannable.setSpan(it2, 0, it, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) } }
                    view.findViewById<CustomFontTextView>(R.id.header_title).text = spannable
                }
                else view.findViewById<CustomFontTextView>(R.id.header_title).text = compositeActivityData.userActivity.displayName
                val params = view.layoutParams as RecyclerView.LayoutParams
                // Both branches set the margin and divider because holders are reused; skipping
                // one would carry the last row's smaller margin and hidden divider into other
                // rows.
                if(isLast) {
                    params.bottomMargin = resource.getDimension(R.dimen._2dp).toInt()
                    itemView.findViewById<View>(R.id.item_divider).visibility = View.GONE
                } else {
                    params.bottomMargin = defaultBottomMargin
                    itemView.findViewById<View>(R.id.item_divider).visibility = View.VISIBLE
                }
                // Assigning the params back makes the view request a new layout with the changed
                // margin.
                view.layoutParams = params
            }

            override fun onClick(v: View) {
                // adapterPosition is NO_POSITION while the item is removed or the layout is
                // pending, and such clicks are dropped.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) listener(position)
            }

        }

    }

    /**
     * Opens the selection screen when no performed activity is current, otherwise the running
     * activity's screen.
     */
    private fun gotoSelectActivity() {
        if(PerformedActivity.current == null) {
            startActivity<UserActivitySelectionActivity>()
        } else {
            startActivity(Intent(activity!!, UserActivityActivity::class.java))
        }
    }

    /**
     * Refreshes the labels with the current language context when the host asks for all texts to
     * be reset.
     */
    override fun resetAllTexts() {
        setTextsDynamically()
    }

    /**
     * Returns false for every back press.
     */
    override fun onBack(): Boolean = false

}
