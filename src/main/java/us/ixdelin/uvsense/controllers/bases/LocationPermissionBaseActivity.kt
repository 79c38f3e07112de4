package us.ixdelin.uvsense.controllers.bases

import android.Manifest
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import java.util.Date
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.goToNFCSettings
import us.ixdelin.uvsense.extensions.isToday
import us.ixdelin.uvsense.utils.getIsShowingPrePermissionDialog
import us.ixdelin.uvsense.utils.getLastTimeLocationDialog
import us.ixdelin.uvsense.utils.saveIsShowingPrePermissionDialog
import us.ixdelin.uvsense.utils.saveLastTimeLocationDialog
import us.ixdelin.uvsense.viewHelpers.RequestPermissionHelperDialogs
import us.ixdelin.uvsense.views.ErrorDialog

/**
 * Base of the screens that show dialogs, ask for the location permission (request code 1001, the
 * result goes to the subclass' onRequestPermissionsResult) or open the NFC reader.
 */
abstract class LocationPermissionBaseActivity : BaseActivity() {

    companion object {
        const val REQUEST_CODE_LOCATION_PERMISSION = 1001
    }

    fun openErrorDialog(title: String, msg: String, positiveButtonText: String, negativeButtonText: String?, callback: ErrorDialog.Callback) {
        // ErrorDialog closes itself before it calls back.
        val dialog = ErrorDialog.newInstance(title, msg, positiveButtonText, negativeButtonText)
        dialog.setCallback(callback)
        openDialog(dialog)
    }

    /**
     * Called when the user declines the location permission in the app's own dialogs.
     */
    open fun onNotAllowClicked() {
    }

    fun isLocationPermissionGranted(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Asks for the location permission at most once a day: the rationale dialog when the system
     * wants one, else the pre-permission dialog. Allow requests it with code 1001, declining calls
     * onNotAllowClicked(). Returns false only when it opened a dialog; then location can be fetched
     * once its outcome arrives (without the permission, LocationInfo falls back to IP lookup).
     */
    fun checkLocationPermission(): Boolean {
        if (isLocationPermissionGranted()) return true
        if (getIsShowingPrePermissionDialog()) return false
        if (getLastTimeLocationDialog()?.isToday() == true) return true
        saveLastTimeLocationDialog(Date())
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            RequestPermissionHelperDialogs.showLocationPermissionRationalDialog(this, REQUEST_CODE_LOCATION_PERMISSION,
                object : RequestPermissionHelperDialogs.CallBack {
                    override fun onAllow() {}

                    override fun onDeny() = onNotAllowClicked()
                })
        } else {
            showLocationPrePermissionDialog()
        }
        return false
    }

    private fun showLocationPrePermissionDialog() {
        val context = UVPApp.appContext.languageContext
        // No picture: 0 leaves the dialog's image empty.
        val dialog = BigDialog.newInstance(context.getString(R.string.need_permission),
            context.getString(R.string.permission_location_rationale), context.getString(R.string.request_permission),
            context.getString(R.string.cancel), 0)
        dialog.isCancelable = false
        // Background location fetching is skipped while this dialog is up.
        saveIsShowingPrePermissionDialog(true)
        dialog.setCallBack(object : BigDialog.CallBack {
            override fun onPositiveBtnClicked() {
                closeDialog(dialog)
                saveIsShowingPrePermissionDialog(false)
                ActivityCompat.requestPermissions(this@LocationPermissionBaseActivity,
                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                    REQUEST_CODE_LOCATION_PERMISSION)
            }

            override fun onNegativeBtnClicked() {
                closeDialog(dialog)
                saveIsShowingPrePermissionDialog(false)
                onNotAllowClicked()
            }
        })
        openDialog(dialog)
    }

    /**
     * Runs action (read the tag or calibrate) once NFC is there and switched on; otherwise tells
     * the user, offering the NFC settings when it is only switched off.
     */
    fun checkAndOpenNFCReader(action: () -> Unit) {
        val nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        val context = UVPApp.appContext.languageContext
        val noOp = object : ErrorDialog.Callback {
            override fun onPositiveButtonClick() {}

            override fun onNegativeButtonClick() {}
        }
        when {
            nfcAdapter == null -> openErrorDialog(context.getString(R.string.nfc_unavailable_title),
                context.getString(R.string.nfc_unavailable_msg), context.getString(R.string.ok), null, noOp)
            !nfcAdapter.isEnabled -> openErrorDialog(context.getString(R.string.nfc_disabled_title),
                context.getString(R.string.nfc_disabled_msg), context.getString(R.string.go_to_settings),
                context.getString(R.string.cancel), object : ErrorDialog.Callback {
                    override fun onPositiveButtonClick() = goToNFCSettings()

                    override fun onNegativeButtonClick() {}
                })
            else -> action()
        }
    }
}
