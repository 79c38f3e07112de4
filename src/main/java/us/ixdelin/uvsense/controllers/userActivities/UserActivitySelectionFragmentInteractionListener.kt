/*
 * Lets the host receive the fragment's activity and previous-activity selections.
 */
package us.ixdelin.uvsense.controllers.userActivities

interface UserActivitySelectionFragmentInteractionListener {
    fun onSelectActivity(activityId: String, reminderInterval: Int)

    fun onSelectPreviousActivities()

    fun onSelectWaterActivity(activityId: String)
}
