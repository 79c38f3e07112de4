/*
 * RecyclerView adapter for composite activity rows, each showing an icon, stats text, the activity
 * name and a divider. Clicks go from the ViewHolder, which reports only its position, to a lambda
 * built in onCreateViewHolder. That lambda looks up the item at that position and calls the
 * adapter's listener with the current date text. The date text is shared adapter state set through
 * setDateText.
 */
package us.ixdelin.uvsense.controllers.trends

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.models.CompositeActivityData
import us.ixdelin.uvsense.models.UserActivity
import us.ixdelin.uvsense.views.CustomFontTextView

class CompositeActivitiesAdapter(private var compositeActivitiesData: List<CompositeActivityData>, var listener: (dateText: String, compositeActivityData: CompositeActivityData, index: Int) -> Unit) : RecyclerView.Adapter<CompositeActivitiesAdapter.ViewHolder>() {
    /**
     * Read at click time rather than at bind time, so a later setDateText changes what the next
     * click passes.
     */
    private var dateText: String = ""

    /**
     * Each holder listens to its own root view and reports adapterPosition, which is read when the
     * click happens.
     */
    class ViewHolder(var view: View, var listener: (index: Int) -> Unit) : RecyclerView.ViewHolder(view), View.OnClickListener {

        init {
            view.setOnClickListener(this)
        }

        fun bindItems(compositeActivityData: CompositeActivityData, isLast: Boolean) {
            view.findViewById<ImageView>(R.id.icon).setImageResource(compositeActivityData.userActivity.iconResource)
            view.findViewById<CustomFontTextView>(R.id.activityStats).text = compositeActivityData.statsText

            // Rows are matched to OTHER by id; that row shows OTHER's name in bold, with the span
            // covering the whole text from 0 to its length.
            if (compositeActivityData.userActivity.id == UserActivity.OTHER.id) {
                val text = UserActivity.OTHER.displayName
                val boldText = SpannableString(text)
                boldText.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                view.findViewById<CustomFontTextView>(R.id.header_title).text = boldText
            } else {
                view.findViewById<CustomFontTextView>(R.id.header_title).text = compositeActivityData.userActivity.displayName
            }

            // Both branches are needed because a recycled view may last have been bound as the
            // final row. With 3 items only position 2 hides its divider, and INVISIBLE keeps the
            // divider's space.
            if (isLast) {
                view.findViewById<View>(R.id.item_divider).visibility = View.INVISIBLE
            } else {
                view.findViewById<View>(R.id.item_divider).visibility = View.VISIBLE
            }
        }

        override fun onClick(v: View) {
            this.listener(adapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_composite_activities, parent, false)

        // The reported position indexes the current data list when the row is clicked.
        return ViewHolder(view) {
            val dateText: String = this.dateText
            this.listener.invoke(dateText, compositeActivitiesData[it], it)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // isLast compares with itemCount - 1, so a single-item list hides its only divider.
        holder.bindItems(compositeActivitiesData[position], position == itemCount - 1)
    }

    override fun getItemCount(): Int {
        return compositeActivitiesData.size
    }

    fun setDateText(dateText: String) {
        this.dateText = dateText
    }
}
