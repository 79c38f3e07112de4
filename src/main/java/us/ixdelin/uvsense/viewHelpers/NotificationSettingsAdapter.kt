/*
 * Shows every NotificationSettings entry as a row from list_item_profile_type_three, in
 * declaration order, and gives each holder the callback to run when a row's switch is tapped.
 */
package us.ixdelin.uvsense.viewHelpers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import us.ixdelin.uvsense.R

class NotificationSettingsAdapter(private val onStateChange: (NotificationSettings) -> Unit) : RecyclerView.Adapter<NotificationSettingsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationSettingsViewHolder {
        return NotificationSettingsViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_profile_type_three, parent,false),onStateChange)
    }

    override fun getItemCount(): Int {
        return NotificationSettings.values().size
    }

    override fun onBindViewHolder(holder: NotificationSettingsViewHolder, position: Int) {
        // Indexes values() directly by position; with three entries, position 2 equals itemCount-1
        // and is marked last.
        holder.bind(NotificationSettings.values()[position], position == itemCount -1)
    }

}
