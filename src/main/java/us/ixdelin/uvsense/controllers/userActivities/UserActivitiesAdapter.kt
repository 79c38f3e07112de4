/*
 * Binds a list of UserActivity items to a RecyclerView, inflating one row layout per holder and
 * filling in its icon and title at bind time. Each ViewHolder registers itself as its row's click
 * listener. On a tap it passes the clicked view and its adapter position to the callback given to
 * the adapter, so the callback can index the same list the adapter reads from.
 */
package us.ixdelin.uvsense.controllers.userActivities

import android.content.res.Resources
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import org.jetbrains.anko.imageResource
import org.jetbrains.anko.margin

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.models.UserActivity
import us.ixdelin.uvsense.views.CustomFontTextView

class UserActivitiesAdapter(private var userActivities: List<UserActivity>,
                            var listener: (View, Int) -> Unit) : RecyclerView.Adapter<UserActivitiesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_user_activity, parent, false)

        return ViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(userActivities[position])
    }

    override fun getItemCount(): Int {
        return userActivities.size
    }

    class ViewHolder(var view: View, var listener: (View, Int) -> Unit) : RecyclerView.ViewHolder(view), View.OnClickListener {

        private val resource: Resources

        init {
            resource = view.context.resources
            view.setOnClickListener(this)
        }

        fun bindItems(userActivity: UserActivity) {
            val icon = view.findViewById(R.id.icon) as ImageView
            icon.imageResource = userActivity.iconResource

            val headerTitle = view.findViewById(R.id.header_title) as CustomFontTextView
            headerTitle.text = userActivity.displayName

            // The cast relies on the row having been inflated with the RecyclerView as its parent.
            // The dimension is applied to all four margins, and the params are assigned back so
            // the change takes effect.
            var params = view.layoutParams as RecyclerView.LayoutParams
            params.margin = resource.getDimension(R.dimen._15dp).toInt()
            view.layoutParams = params
        }

        override fun onClick(v: View) {
            listener(v, adapterPosition)
        }
    }
}
