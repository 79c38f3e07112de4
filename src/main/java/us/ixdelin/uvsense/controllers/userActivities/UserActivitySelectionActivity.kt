/*
 * Lets the user pick an activity from a list, then starts UserActivityActivity with the chosen id
 * and a reminder interval. A tap stores the id in selectedActivityId, which the dialog callbacks
 * and onActivityResult read later and which survives recreation through the saved state bundle. If
 * cached sunrise and sunset times show the activity would still be in daylight after its assumed
 * length, a sunscreen dialog is shown first; otherwise the activity starts at once with interval
 * -1. The water dialog's positive button detours through WaterResistanceSelectionActivity, and
 * that screen's result finishes the flow.
 */
package us.ixdelin.uvsense.controllers.userActivities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import org.jetbrains.anko.internals.AnkoInternals

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.BigDialog
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.UserActivity
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.views.CustomFontTextView

class UserActivitySelectionActivity : LocationPermissionBaseActivity() {
    override fun resetAllText() {

    }

    override fun canShowFullScreenNotification(): Boolean {
        return true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to the field's initial value when there is no saved state or no stored id.
        selectedActivityId = savedInstanceState?.getString("selectedActivityId") ?: selectedActivityId
        setContentView(R.layout.activity_user_activity_selection)

        // set header title
        val headerTitle = findViewById(R.id.header_title) as CustomFontTextView
        headerTitle.text = UVPApp.appContext.languageContext.getString(R.string.select_activity_title)

        // set back button listener
        findViewById<View>(R.id.back_button).setOnClickListener { finish() }


        val userActivities = UserActivity.getList()
        Log.e("UserActivitySelection", userActivities.toString())

        val recyclerView = findViewById(R.id.list) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        (findViewById(R.id.list) as RecyclerView).adapter = UserActivitiesAdapter(userActivities) { view, index ->

            selectedActivityId = userActivities[index].id


            val conditions = LocationData.cache().conditions
            val sunriseTime = conditions?.sunriseTime
            val sunsetTime = conditions?.sunsetTime

            // Assumed activity length in seconds: 2400 for water activities and 7200 for all
            // others.
            val timeToAdd = if (UserActivity.isWaterActivity(selectedActivityId)) (40 * 60) else (2 * 60 * 60)

            // The comparison is in epoch seconds. At now = 1000 for a water activity the end is
            // 3400, so the dialog opens only if sunrise < 3400 < sunset. If either time is
            // missing, the dialog is skipped.
            if (sunriseTime != null && sunsetTime!= null && System.currentTimeMillis() /1000 + timeToAdd > sunriseTime && System.currentTimeMillis() /1000 + timeToAdd < sunsetTime) {
                openSunscreenDialog(UserActivity.isWaterActivity(selectedActivityId))

            } else {
                startUserActivity(selectedActivityId, -1)
            }

        }
    }

    /**
     * Shared by the click handler, the dialog callbacks and onActivityResult, because those
     * callbacks run after the tap that set it.
     */
    var selectedActivityId = ""
    private fun openSunscreenDialog(isWaterActivityDialog: Boolean) {

        val dialog: BigDialog
        val languageContext = UVPApp.appContext.languageContext
        if (isWaterActivityDialog) {
            dialog = BigDialog.newInstance(languageContext.getString(R.string.water_sunscreen_dialog_title), languageContext.getString(R.string.water_sunscreen_dialog_msg), languageContext.getString(R.string.sunscreen_dialog_positive_button_text), languageContext.getString(R.string.sunscreen_dialog_negative_button_text), R.drawable.water_activity_sunscreen_image)
            // Not cancelable, so the dialog closes only through one of its two buttons, and each
            // button continues the flow.
            dialog.isCancelable = false
            dialog.setCallBack(object : BigDialog.CallBack {
                override fun onPositiveBtnClicked() {
                    closeDialog(dialog)
                    // The chosen interval arrives later in onActivityResult under this request
                    // code.
                    startActivityForResult(WaterResistanceSelectionActivity.getIntent(this@UserActivitySelectionActivity, -1), RC_SELECT_RESISTANCE_LEVEL)
                }

                override fun onNegativeBtnClicked() {
                    closeDialog(dialog)
                    startUserActivity(selectedActivityId, -1)
                }
            })

        } else {
            dialog = BigDialog.newInstance(languageContext.getString(R.string.no_water_sunscreen_dialog_title), languageContext.getString(R.string.no_water_sunscreen_dialog_msg), languageContext.getString(R.string.sunscreen_dialog_positive_button_text), languageContext.getString(R.string.sunscreen_dialog_negative_button_text), R.drawable.no_water_activity_sunscreen_image)
            dialog.isCancelable = false
            dialog.setCallBack(object : BigDialog.CallBack {
                override fun onPositiveBtnClicked() {
                    closeDialog(dialog)
                    // This is the only path that passes an interval other than -1 without going
                    // through the resistance screen.
                    startUserActivity(selectedActivityId, 120)
                }

                override fun onNegativeBtnClicked() {
                    closeDialog(dialog)
                    startUserActivity(selectedActivityId, -1)
                }
            })
        }
        openDialog(dialog)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("selectedActivityId", selectedActivityId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == RC_SELECT_RESISTANCE_LEVEL) {
            // Uses 40 when the result carries no data or no "result" extra.
            val reminderInterval = data?.getIntExtra("result", 40) ?: 40
            startUserActivity(selectedActivityId, reminderInterval)
        }
    }


    fun startUserActivity(selectedActivityId: String, reminderInterval: Int) {
        Log.e("UserActivitySelection", "reminderInterval: " + reminderInterval)

        // The extras are passed under the keys ActivityId and ReminderInterval.
        startActivity(AnkoInternals.createIntent(this, UserActivityActivity::class.java, arrayOf("ActivityId" to selectedActivityId, "ReminderInterval" to reminderInterval)))
    }


    companion object {
        /**
         * Links the request started from the water dialog to its result in onActivityResult.
         */
        const val RC_SELECT_RESISTANCE_LEVEL = 1001
    }

}
