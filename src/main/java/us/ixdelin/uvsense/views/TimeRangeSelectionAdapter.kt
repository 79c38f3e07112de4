/*
 * RecyclerView adapter that lists TimeRange entries, labelling each row from its string resource.
 * Each holder listens for clicks on its whole row and passes its adapter position to the adapter's
 * listener. The caller maps that index back into its own list.
 */
package us.ixdelin.uvsense.views

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.ArrayList
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp

class TimeRangeSelectionAdapter(private var timeRanges: ArrayList<TimeRange>, private var listener: (Int) -> Unit) :
        RecyclerView.Adapter<TimeRangeSelectionAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_time_range, parent, false)
        // Each holder gets a lambda that forwards to the adapter's listener.
        return ViewHolder(rowView, { listener(it) })
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(timeRanges[position].displayValueResource)
    }

    override fun getItemCount(): Int {
        return timeRanges.size
    }

    class ViewHolder(var view: View, var listener: (Int) -> Unit) : RecyclerView.ViewHolder(view), View.OnClickListener {
        override fun onClick(v: View) {
            // A position of -1 (no position) is passed on unchecked while a row is being removed
            // or laid out.
            listener(adapterPosition)
        }

        init {
            view.setOnClickListener(this)
        }

        fun bindItems(timeRangeStringResource: Int) {
            val timeRangeLabel = view.findViewById<CustomFontTextView>(R.id.time_range_label)
            // The label is resolved through the app's language context rather than the row view's
            // context.
            timeRangeLabel.text = UVPApp.appContext.languageContext.getString(timeRangeStringResource)
        }
    }
}
