/*
 * Base Retrofit callback whose onFailure turns connectivity failures into a non-cancelable error
 * dialog. It handles no connection, unknown host and socket timeout; other throwable types are
 * ignored here. Subclasses supply the hosting activity, and the dialog is shown only when that
 * activity is a LocationPermissionBaseActivity. Only then is the failure marked handled, so later
 * failures on the same callback show nothing.
 */
package us.ixdelin.uvsense.apis

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import retrofit2.Call
import retrofit2.Callback
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.views.ErrorDialog
import java.net.SocketTimeoutException
import java.net.UnknownHostException

abstract class BaseCallBack<T> : Callback<T> {

    /**
     * Set only after a dialog is actually opened; once true, every later onFailure on this
     * callback returns immediately.
     */
    var isFailureHandled = false

    abstract fun getActivity(): Activity?

    override fun onFailure(call: Call<T>?, t: Throwable?) {
        val context = UVPApp.appContext

        if (isFailureHandled) return

        // Show network error dialog on no-internet error
        if (t is NoConnectivityException || t is UnknownHostException || t is SocketTimeoutException) {
            val title = context.languageContext.getString(R.string.network_error_title)
            val message = context.languageContext.getString(R.string.no_network_error_text)
            val settingsLabel = context.languageContext.getString(R.string.go_to_settings)
            val cancelLabel = context.languageContext.getString(R.string.cancel)
            val networkErrorDialog = ErrorDialog.newInstance(title, message, cancelLabel, settingsLabel)
            networkErrorDialog.isCancelable = false
            // Only this activity type can show the dialog; the cast yields null for any other
            // activity or for a null one.
            val locationActivity = getActivity() as? LocationPermissionBaseActivity

            networkErrorDialog.setCallback(object : ErrorDialog.Callback {
                override fun onPositiveButtonClick() {
                    locationActivity?.closeDialog(networkErrorDialog) ?: networkErrorDialog.dismissAllowingStateLoss()
                }

                override fun onNegativeButtonClick() {
                    // The activity is fetched again at click time; if there is none, Settings is
                    // not opened, but the dialog still closes.
                    getActivity()?.let { activity ->
                        activity.startActivityForResult(Intent(Settings.ACTION_SETTINGS), 0) //Open Main Settings page
                    }
                    locationActivity?.closeDialog(networkErrorDialog) ?: networkErrorDialog.dismissAllowingStateLoss()
                }
            })

            if (locationActivity != null) {
                locationActivity.openDialog(networkErrorDialog)
                isFailureHandled = true
            }
        }
    }
}
