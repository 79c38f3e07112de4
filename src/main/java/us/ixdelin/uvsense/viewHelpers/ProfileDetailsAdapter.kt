/*
 * Feeds profile rows to a list. The whole list is swapped through setItems, which redraws every
 * row. Each row is told whether it is last.
 */
package us.ixdelin.uvsense.viewHelpers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import java.util.ArrayList

import us.ixdelin.uvsense.R

class ProfileDetailsAdapter : RecyclerView.Adapter<ProfileDetailsViewHolder>() {
    /**
     * Starts empty, so the list shows no rows until setItems is called.
     */
    private var profileDetailList: List<ProfileDetails> = ArrayList()

    fun setItems(newList: List<ProfileDetails>) {
        profileDetailList = newList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = profileDetailList.size

    override fun onBindViewHolder(holder: ProfileDetailsViewHolder, position: Int) {
        // Only the row at index itemCount - 1 counts as last. With a single item, that one row is
        // last.
        holder.bind(profileDetailList[position], position == (itemCount - 1))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileDetailsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_profile_type_one, parent, false)
        return ProfileDetailsViewHolder(view)
    }
}
