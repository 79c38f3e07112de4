/*
 * Shows a grid of user activities and, when one is tapped, decides whether to ask about sunscreen
 * before reporting the choice to the host activity. The host must be a
 * LocationPermissionBaseActivity that also implements
 * UserActivitySelectionFragmentInteractionListener. onAttach stores it both as the dialog opener
 * and as the listener, and onDetach clears both. A tap stores the selected id, estimates an end
 * time from the activity type and compares it with the cached sunrise and sunset.
 * openSunscreenDialog runs only in daylight, and its buttons later read that same stored id.
 */
package us.ixdelin.uvsense.controllers.userActivities

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_user_activity_selection.*
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.analytics.Action
import us.ixdelin.uvsense.analytics.Category
import us.ixdelin.uvsense.analytics.tagEvent
import us.ixdelin.uvsense.controllers.bases.BigDialog
import us.ixdelin.uvsense.controllers.bases.HomeBaseFragment
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.UserActivity

class UserActivitySelectionFragment : HomeBaseFragment() {

    /**
     * Set in onAttach and cleared in onDetach; used to open and close dialogs, with a direct
     * dismiss as the fallback when it is null.
     */
    private var container: LocationPermissionBaseActivity? = null

    /**
     * The same host object as container, cast to the listener; while it is null after detach,
     * every listener call is skipped.
     */
    private var userActivitySelectionFragmentInteractionListener: UserActivitySelectionFragmentInteractionListener? = null
    override fun resetAllTexts() {

    }

    override fun onBack(): Boolean {
        return false
    }

    /**
     * The dialog callbacks read this when a button is pressed, not when the dialog is built, so
     * they report whatever id was stored last.
     */
    private var selectedActivityId = ""


    companion object {
        /**
         * Grid column count: readable from outside, but it can only be set inside this class.
         */
        var ACTIVITY_NUMBER_COLUMNS = 2
            private set

        public const val RC_SELECT_RESISTANCE_LEVEL = 1001
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {


        return inflater.inflate(R.layout.fragment_user_activity_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        homeActivityInterface?.setupToolbar(0f, -1)

        setupView()
        setupListener()

        homeActivityInterface?.renderFinished()
    }



    fun setupView() {

        val aList = UserActivity.getList()
        val layoutManager = GridLayoutManager(context, ACTIVITY_NUMBER_COLUMNS)

        fragment_user_activity_selection_list.layoutManager = layoutManager
        fragment_user_activity_selection_list.adapter = UserActivitiesAdapter(aList, { _: View, index: Int ->

            val selectedActivity = aList[index]
            // Stored in the field because the dialog callbacks run later and need the same id.
            selectedActivityId = selectedActivity.id


            tagEvent(Category.ACTIVITY, Action.SELECT, selectedActivity.activityTagEventLabel)

            // If the conditions, sunrise or sunset are missing, the tap counts as night and no
            // dialog appears.
            val uvTimeline = LocationData.cache().conditions
            val sunriseTime = uvTimeline?.sunriseTime
            val sunsetTime = uvTimeline?.sunsetTime

            val durationInSeconds = (if(UserActivity.isWaterActivity(selectedActivityId)) 2400 else 7200) // 40 minutes or 2 hours

            // Epoch seconds, matching the duration and the sunrise and sunset values it is
            // compared with.
            val now = System.currentTimeMillis() / 1000
            val activityEndTime = now + durationInSeconds

            // Only the end time is checked. With now = 1000, a 7200 s duration ends at 8200, so
            // sunrise 5000 and sunset 9000 count as daytime even though the start is before
            // sunrise. The comparisons are strict, so an end exactly at sunrise or sunset counts
            // as night.
            val isDayTime = sunriseTime != null && sunsetTime != null && activityEndTime > sunriseTime && activityEndTime < sunsetTime

            if (isDayTime) {
                openSunscreenDialog(UserActivity.isWaterActivity(selectedActivityId))
            } else {
                // Passes the same -1 interval that the dialogs' negative buttons use.
                userActivitySelectionFragmentInteractionListener?.onSelectActivity(selectedActivityId, -1)
            }
        })

    }

    fun setupListener() {

        // The previous-activity button skips the daylight check and the dialog entirely.
        fragment_user_activity_selection_previous_activity.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                tagEvent(Category.ACTIVITY, Action.SELECT, "previous activity")

                userActivitySelectionFragmentInteractionListener?.onSelectPreviousActivities()
            }

        })
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A host that is not a LocationPermissionBaseActivity fails here, and one that lacks the
        // listener interface fails at the cast below.
        if (context !is LocationPermissionBaseActivity) {
            throw RuntimeException("$context must extend BaseActivity")
        }
        this.container = context
        userActivitySelectionFragmentInteractionListener = context as UserActivitySelectionFragmentInteractionListener
    }

    override fun onDetach() {
        super.onDetach()
        this.container = null
        userActivitySelectionFragmentInteractionListener = null
    }

    override val tagText: String
        get() {
            return javaClass.name
        }


    /**
     * Builds one of two dialog variants from the app's language context. The water variant's
     * positive button calls onSelectWaterActivity, the other's passes 120, and both negative
     * buttons pass -1.
     */
    private fun openSunscreenDialog(isWaterActivityDialog: Boolean) {

        val langContext = UVPApp.appContext.languageContext
        val dialog: BigDialog
        if (isWaterActivityDialog) {
            dialog = BigDialog.newInstance(
                    title = langContext.getString(R.string.water_sunscreen_dialog_title),
                    msg = langContext.getString(R.string.water_sunscreen_dialog_msg),
                    positiveButton = langContext.getString(R.string.sunscreen_dialog_positive_button_text),
                    negativeButton = langContext.getString(R.string.sunscreen_dialog_negative_button_text),
                    imageResource = R.drawable.water_activity_sunscreen_image
            )
            // Not cancelable, so the dialog closes only through a button, and each button makes
            // exactly one listener call.
            dialog.setCancelable(false)
            dialog.setCallBack(object : BigDialog.CallBack {
                override fun onPositiveBtnClicked() {

                    // Closes through the host when attached; if container is null, it dismisses
                    // directly, allowing state loss.
                    container?.closeDialog(dialog) ?: dialog.dismissAllowingStateLoss()

                    userActivitySelectionFragmentInteractionListener?.onSelectWaterActivity(selectedActivityId)

                }

                override fun onNegativeBtnClicked() {

                    container?.closeDialog(dialog) ?: dialog.dismissAllowingStateLoss()

                    userActivitySelectionFragmentInteractionListener?.onSelectActivity(selectedActivityId, -1)
                }
            })
        } else {

            dialog = BigDialog.newInstance(
                    title = langContext.getString(R.string.no_water_sunscreen_dialog_title),
                    msg = langContext.getString(R.string.no_water_sunscreen_dialog_msg),
                    positiveButton = langContext.getString(R.string.sunscreen_dialog_positive_button_text),
                    negativeButton = langContext.getString(R.string.sunscreen_dialog_negative_button_text),
                    imageResource = R.drawable.no_water_activity_sunscreen_image
            )
            dialog.setCancelable(false)
            dialog.setCallBack(object : BigDialog.CallBack {
                override fun onPositiveBtnClicked() {

                    container?.closeDialog(dialog) ?: dialog.dismissAllowingStateLoss()
                    userActivitySelectionFragmentInteractionListener?.onSelectActivity(selectedActivityId,120)
                }

                override fun onNegativeBtnClicked() {

                    container?.closeDialog(dialog) ?: dialog.dismissAllowingStateLoss()
                    userActivitySelectionFragmentInteractionListener?.onSelectActivity(selectedActivityId, -1)
                }
            })
        }
        // Opened only through the host, so when the fragment is detached the dialog never shows
        // and no listener call follows.
        container?.openDialog(dialog)
    }

}
