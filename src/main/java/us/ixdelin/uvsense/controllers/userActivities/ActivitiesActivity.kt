/*
 * Shows the user's composite activities as a list, with a wait label while loading and a
 * placeholder when there are none. onCreate sets the layout and localized texts, shows the wait
 * label, hides the list and placeholder, and passes any notification trigger from the launch
 * intent to checkAndTriggerNotification. Every onResume calls setupView, which loads
 * CompositeActivityData.getList() off the main thread and then, on the UI thread, hides the wait
 * label and shows either the list or the placeholder. The shared compositeActivitiesData field is
 * written by the background block and read by the UI block that follows it. The nested adapter
 * binds each item and opens PerformedActivitiesActivity on tap.
 */
package us.ixdelin.uvsense.controllers.userActivities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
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
import android.widget.ImageView
import android.widget.LinearLayout

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.margin
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.BaseActivity
import us.ixdelin.uvsense.models.CompositeActivityData
import us.ixdelin.uvsense.models.NotificationTrigger
import us.ixdelin.uvsense.models.UserActivity
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.checkAndTriggerNotification
import us.ixdelin.uvsense.views.CustomFontTextView

class ActivitiesActivity : BaseActivity() {

    override fun resetAllText() {

    }
    /**
     * Starts empty and is replaced on each setupView run. Its emptiness decides whether the list
     * or the placeholder is shown.
     */
    var compositeActivitiesData: List<CompositeActivityData> = ArrayList()
    companion object {
        const val EXTRA_NOTIFICATION_TRIGGER = "notificationTrigger"
        // The trigger is added only when non-null, so onCreate's containsKey check is false for
        // plain launches.
        fun newIntent(context: Context, notificationTrigger: NotificationTrigger? = null): Intent {
            val intent = Intent(context, ActivitiesActivity::class.java)
            notificationTrigger?.let { intent.putExtra(EXTRA_NOTIFICATION_TRIGGER, it) }
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_previous_activities)
        setTextsDynamically()
        // A zero-duration animator applies its end alpha at once, so the wait label becomes fully
        // opaque immediately.
        findViewById<CustomFontTextView>(R.id.waitLabel)?.apply {
            visibility = View.VISIBLE
            alpha = 0f
            ObjectAnimator.ofFloat(this, View.ALPHA, 1.0f).apply {
                duration = 0L
            }.start()
        }
        // The list stays hidden until data arrives. The end listener sets GONE so the hidden list
        // takes no layout space.
        findViewById<RecyclerView>(R.id.list)?.apply {
            ObjectAnimator.ofFloat(this, View.ALPHA, 0f).apply {
                duration = 0
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        visibility = View.GONE
                    }
                })
            }.start()
        }

        findViewById<LinearLayout>(R.id.placeholder)?.apply {
            ObjectAnimator.ofFloat(this, View.ALPHA, 0f).apply {
                duration = 0
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        visibility = View.GONE
                    }
                })
            }.start()
        }

        // Plain findViewById with no safe call, so the layout must contain header_title and
        // back_button, or these lines throw.
        findViewById<CustomFontTextView>(R.id.header_title).apply {
            text = getString(R.string.previous_activities)
        }
        findViewById<ImageView>(R.id.back_button).setOnClickListener { finish() }

        // Обработка notificationTrigger из intent extras
        val extras = intent.extras
        // The comparison with true also covers a null extras bundle. The safe cast skips the call
        // when the stored value is not a NotificationTrigger.
        if (extras?.containsKey(EXTRA_NOTIFICATION_TRIGGER) == true) {
            val obj = extras.get(EXTRA_NOTIFICATION_TRIGGER)
            val notificationTrigger = obj as? NotificationTrigger
            if (notificationTrigger != null) { checkAndTriggerNotification(this, notificationTrigger)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the list after returning from
        // PerformedActivitiesActivity.
        setupView()
    }

    /**
     * Resets the wait label to visible, then loads data in the background and swaps the views on
     * the UI thread. Because it runs on every resume, views may already be in any state, so each
     * branch sets both list and placeholder explicitly.
     */
    fun setupView() {
        findViewById<CustomFontTextView>(R.id.waitLabel)?.apply {
            visibility = View.VISIBLE
            alpha = 0f
            ObjectAnimator.ofFloat(this, View.ALPHA, 1.0f).apply {
                duration = 0L
            }.start()
        }
        // Anko's doAsync keeps getList() off the main thread, and uiThread posts the view changes
        // back to it. The activity argument is this screen, used as the layout manager's context.
        doAsync {
            compositeActivitiesData = CompositeActivityData.getList()
            Log.e("ActivitesFragment", "inside onViewCreated Async block")
            uiThread { activity ->
                findViewById<CustomFontTextView>(R.id.waitLabel)?.apply {
                    ObjectAnimator.ofFloat(this, View.ALPHA, 0f).apply {
                        duration = 0
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                visibility = View.GONE
                            }
                        })
                    }.start()
                }

                // With data, the placeholder is hidden instantly and the list fades in over 300
                // ms. For example, alpha goes from 0 to 1 across that duration.
                if (compositeActivitiesData.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.placeholder)?.apply {
                        ObjectAnimator.ofFloat(this, View.ALPHA, 0f).apply {
                            duration = 0
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    visibility = View.GONE
                                }
                            })
                        }.start()
                    }

                    findViewById<RecyclerView>(R.id.list)?.apply {
                        visibility = View.VISIBLE
                        alpha = 0f
                        ObjectAnimator.ofFloat(this, View.ALPHA, 1.0f).apply {
                            duration = 300L
                        }.start()
                    }

                    Log.e("ActivitesFragment", "inside onViewCreated onUiThread")
                    // A new layout manager and adapter are set on each load, so the adapter always
                    // holds the list just fetched instead of being notified of changes.
                    findViewById<RecyclerView>(R.id.list)?.layoutManager = LinearLayoutManager(activity)
                    // On tap, Anko's startActivity opens PerformedActivitiesActivity with the
                    // chosen item's activity id and its performed activities as extras.
                    findViewById<RecyclerView>(R.id.list)?.adapter =
                            UserCompositeActivitiesAdapter(
                                    compositeActivitiesData
                            ) { compositeActivityData, _ ->
                                startActivity<PerformedActivitiesActivity>(
                                        "userActivityId" to compositeActivityData.userActivity.id, "performedActivities" to compositeActivityData.performedActivities)
                            }

                    findViewById<RecyclerView>(R.id.list)?.isNestedScrollingEnabled = false
                } else {
                    // With no data, the placeholder appears at full opacity at once and the list
                    // is hidden and set GONE.
                    findViewById<LinearLayout>(R.id.placeholder)?.apply {
                        visibility = View.VISIBLE
                        alpha = 0f
                        ObjectAnimator.ofFloat(this, View.ALPHA, 1.0f).apply {
                            duration = 0L
                        }.start()
                    }

                    findViewById<RecyclerView>(R.id.list)?.apply {
                        ObjectAnimator.ofFloat(this, View.ALPHA, 0f).apply {
                            duration = 0
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    visibility = View.GONE
                                }
                            })
                        }.start()
                    }
                }
            }
        }
    }
    /**
     * Strings come from UVPApp.appContext.languageContext rather than this activity's resources.
     * The three labels use non-null lookups, so the layout must contain them. When called from
     * onCreate, the list has no adapter yet, so the notify call does nothing.
     */
    private fun setTextsDynamically() {
        val context = UVPApp.appContext.languageContext

        val waitLabel = findViewById<CustomFontTextView>(R.id.waitLabel)
        waitLabel.text = context.getString(R.string.please_wait)

        val noActivityMsg = findViewById<CustomFontTextView>(R.id.tv_no_preformed_activity_msg)
        noActivityMsg.text = context.getString(R.string.no_performed_activities)

        val startActivityMsg = findViewById<CustomFontTextView>(R.id.tv_start_activity_msg)
        startActivityMsg.text = context.getString(R.string.choose_activity_to_start)
        findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
    }

    override fun canShowFullScreenNotification() = true

    /**
     * Holds the list passed in and a listener that receives the tapped item and its position.
     */
    class UserCompositeActivitiesAdapter(private var compositeActivitiesData: List<CompositeActivityData>,
                                         var listener: (CompositeActivityData, Int) -> Unit) : RecyclerView.Adapter<UserCompositeActivitiesAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflatedView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_composite_activities_updated_ui, parent, false)

            // Each holder reports a position, and this lambda maps it to the item in the list at
            // click time.
            return ViewHolder(inflatedView) {
                listener(compositeActivitiesData[it], it)
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bindItems(compositeActivitiesData[position], position, position == compositeActivitiesData.size - 1)
        }
        // Return the size of incoming list
        override fun getItemCount() = compositeActivitiesData.size

        // ViewHolder takes the view and initialize it
        class ViewHolder(var view: View, var listener: (Int) -> Unit) : RecyclerView.ViewHolder(view), View.OnClickListener {
            /**
             * Cached once per holder for the margin dimension lookup in bindItems.
             */
            private val resource: Resources = view.context.resources

            init {
                view.setOnClickListener(this)
            }

            fun bindItems(compositeActivityData: CompositeActivityData, position: Int, isLast: Boolean) {

                var content: CharSequence

                // The OTHER activity's name is bolded with a StyleSpan covering its whole length.
                // Other items get plain text. Since holders are recycled, setting plain text in
                // the else branch keeps the bold span from carrying over to other items.
                if (compositeActivityData.userActivity.id == UserActivity.OTHER.id) {

                    content = SpannableString(UserActivity.OTHER.displayName)

                    (content as Spannable).setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            content.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    (view.findViewById(R.id.header_title) as CustomFontTextView).text = content

                } else {
                    (view.findViewById(R.id.header_title) as CustomFontTextView).text = compositeActivityData.userActivity.displayName
                }

                // Anko's margin sets all four margins. getDimension returns pixels as a float,
                // which toInt truncates.
                val params = view.layoutParams as RecyclerView.LayoutParams
                params.margin = resource.getDimension(R.dimen._6dp).toInt()
                view.layoutParams = params


                (view.findViewById(R.id.list_item_composite_activities_update_ui_date) as CustomFontTextView).text = compositeActivityData.getLastDate()
            }
            /**
             * adapterPosition is read when the click happens, not when the holder was bound, so it
             * reflects the item's current place in the list.
             */
            override fun onClick(v: View) = listener(adapterPosition)
        }
    }
}
