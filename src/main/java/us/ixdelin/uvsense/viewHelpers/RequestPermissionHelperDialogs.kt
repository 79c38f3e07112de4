/*
 * Shows modal permission dialogs for location and camera: a rationale dialog whose positive button
 * starts the runtime permission request, and a never-ask-again dialog whose positive button opens
 * the app's system settings page. Two top-level flags guard them, one shared by both rationale
 * dialogs and one by both never-ask-again dialogs. Each call sets its flag before building the
 * dialog, and the button callbacks clear it. Dialogs are opened and closed through
 * LocationPermissionBaseActivity when the caller is one.
 */
package us.ixdelin.uvsense.viewHelpers

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.ActivityCompat

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.views.ErrorDialog

object RequestPermissionHelperDialogs {

    /**
     * requestCode is passed unchanged to ActivityCompat.requestPermissions, so the activity's
     * permission result callback receives it. The callback only hears about a cancel, through
     * onDeny; a grant reaches the activity's permission result instead.
     */
    fun showLocationPermissionRationalDialog(
            activity: Activity,
            requestCode: Int,
            locationPermissionRequestInterface: CallBack? = null) {

        // The flag is shared with showCameraPermissionRationalDialog, so while either rationale
        // dialog is open, a second call of either returns without showing anything.
        if (IS_SHOWING_RATIONAL_DIALOG) return

        IS_SHOWING_RATIONAL_DIALOG = true

        val errorDialog = ErrorDialog.newInstance(
                activity.getString(R.string.need_permission),
                activity.getString(R.string.permission_location_rationale),
                activity.getString(R.string.request_permission),
                activity.getString(R.string.cancel)
        )
        // Not cancelable, so a back press or an outside tap cannot close it; only the two buttons
        // clear the guard flag.
        errorDialog.isCancelable = false
        // Null when the caller is a plain Activity; then the dialog is never passed to openDialog,
        // and closing falls back to dismissAllowingStateLoss.
        val locationPermissionActivity = activity as? LocationPermissionBaseActivity

        errorDialog.callback = object : ErrorDialog.Callback {
            override fun onPositiveButtonClick() {
                // The safe call yields null when locationPermissionActivity is null, so the elvis
                // branch dismisses the dialog directly, allowing state loss if the activity has
                // already saved its state.
                locationPermissionActivity?.closeDialog(errorDialog) ?: errorDialog.dismissAllowingStateLoss()
                // Coarse and fine location are asked for in one request, so their results come
                // back together under the same requestCode.
                ActivityCompat.requestPermissions(activity,
                        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                        requestCode)
                IS_SHOWING_RATIONAL_DIALOG = false
            }

            override fun onNegativeButtonClick() {
                IS_SHOWING_RATIONAL_DIALOG = false
                locationPermissionRequestInterface?.onDeny()
            }
        }

        locationPermissionActivity?.openDialog(errorDialog)
    }

    /**
     * Offers the app's settings page instead of a permission prompt. It shares
     * IS_SHOWING_NEVER_ASK_AGAIN_DIALOG with the camera variant, so only one of the two can be
     * open at once.
     */
    fun showLocationPermissionNeverAskAgainDialog(activity: Activity, locationPermissionRequestInterface: CallBack? = null) {

        if (IS_SHOWING_NEVER_ASK_AGAIN_DIALOG) return
        IS_SHOWING_NEVER_ASK_AGAIN_DIALOG = true

        val errorDialog = ErrorDialog.newInstance(
                activity.getString(R.string.permission_location_never_ask_again_dialog_title),
                activity.getString(R.string.permission_location_never_ask_again_dialog_generic_description),
                activity.getString(R.string.go_to_settings),
                activity.getString(R.string.close)
        )
        errorDialog.isCancelable = false
        val locationPermissionActivity = activity as? LocationPermissionBaseActivity

        errorDialog.callback = object : ErrorDialog.Callback {
            override fun onPositiveButtonClick() {
                locationPermissionActivity?.closeDialog(errorDialog) ?: errorDialog.dismissAllowingStateLoss()

                // Builds the intent for this app's details screen in system settings; the package:
                // URI built from getPackageName selects the app.
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + activity.getPackageName())
                // These flags start settings in its own task, which is not kept in history or
                // listed in recents once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                activity.startActivity(intent)

                IS_SHOWING_NEVER_ASK_AGAIN_DIALOG = false
            }

            override fun onNegativeButtonClick() {
                // Unlike the rationale dialog's cancel path, this one closes the dialog itself
                // before reporting onDeny and clearing the flag.
                locationPermissionActivity?.closeDialog(errorDialog) ?: errorDialog.dismissAllowingStateLoss()
                locationPermissionRequestInterface?.onDeny()
                IS_SHOWING_NEVER_ASK_AGAIN_DIALOG = false
            }
        }

        locationPermissionActivity?.openDialog(errorDialog)
    }

    /**
     * Same flow as the location rationale dialog, but it requests only CAMERA and reuses
     * IS_SHOWING_RATIONAL_DIALOG, so an open location rationale blocks this one and vice versa.
     */
    fun showCameraPermissionRationalDialog(
            activity: Activity,
            requestCode: Int,
            cameraPermissionRequestInterface: CallBack? = null) {

        if (IS_SHOWING_RATIONAL_DIALOG) return
        IS_SHOWING_RATIONAL_DIALOG = true
        val locationPermissionActivity = activity as? LocationPermissionBaseActivity

        val errorDialog = ErrorDialog.newInstance(
                activity.getString(R.string.need_permission),
                activity.getString(R.string.permission_camera_rationale),
                activity.getString(R.string.request_permission),
                activity.getString(R.string.cancel)
        )
        errorDialog.isCancelable = false
        errorDialog.callback = object : ErrorDialog.Callback {
            override fun onPositiveButtonClick() {
                locationPermissionActivity?.closeDialog(errorDialog) ?: errorDialog.dismissAllowingStateLoss()
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), requestCode)
                IS_SHOWING_RATIONAL_DIALOG = false
            }

            override fun onNegativeButtonClick() {
                IS_SHOWING_RATIONAL_DIALOG = false
                cameraPermissionRequestInterface?.onDeny()
            }
        }

        locationPermissionActivity?.openDialog(errorDialog)
    }

    fun showCameraPermissionNeverAskAgainDialog(activity: Activity, cameraPermissionRequestInterface: CallBack? = null) {
        if (IS_SHOWING_NEVER_ASK_AGAIN_DIALOG) return
        IS_SHOWING_NEVER_ASK_AGAIN_DIALOG = true

        val locationPermissionActivity = activity as? LocationPermissionBaseActivity

        val errorDialog = ErrorDialog.newInstance(
                activity.getString(R.string.permission_camera_never_ask_again_dialog_title),
                activity.getString(R.string.permission_camera_never_ask_again_dialog_generic_description),
                activity.getString(R.string.go_to_settings),
                activity.getString(R.string.close)
        )
        errorDialog.isCancelable = false
        errorDialog.callback = object : ErrorDialog.Callback {
            override fun onPositiveButtonClick() {
                locationPermissionActivity?.closeDialog(errorDialog) ?: errorDialog.dismissAllowingStateLoss()

                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + activity.getPackageName())
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                activity.startActivity(intent)

                IS_SHOWING_NEVER_ASK_AGAIN_DIALOG = false
            }

            override fun onNegativeButtonClick() {
                locationPermissionActivity?.closeDialog(errorDialog) ?: errorDialog.dismissAllowingStateLoss()
                cameraPermissionRequestInterface?.onDeny()
                IS_SHOWING_NEVER_ASK_AGAIN_DIALOG = false
            }
        }

        // As with the other dialogs, nothing is shown when the activity is not a
        // LocationPermissionBaseActivity.
        locationPermissionActivity?.openDialog(errorDialog)
    }

    /**
     * Listener supplied by callers; the dialogs here invoke only onDeny, from their negative
     * buttons.
     */
    interface CallBack {

        fun onAllow()

        fun onDeny()
    }
}
