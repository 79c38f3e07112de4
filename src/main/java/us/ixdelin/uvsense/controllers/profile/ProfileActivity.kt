/*
 * Hosts the profile screen: it puts ProfileFragment in the frame layout and acts as that
 * fragment's callback, opening the edit, calibration, login and settings screens. Screens opened
 * for a result come back through onActivityResult, which hands them to the current fragment,
 * tracked in selectedFragment. Logout first pushes unsynced user data through SyncUser, showing a
 * single loading dialog whose text tracks progress. It then runs performLogout, which wipes local
 * state and restarts at the landing screen.
 */
package us.ixdelin.uvsense.controllers.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.ImageView
import androidx.work.WorkManager
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.uiThread
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.apis.SyncUser
import us.ixdelin.uvsense.controllers.bases.BaseDialog
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.controllers.calibration.CalibrationActivity
import us.ixdelin.uvsense.controllers.calibration.CalibrationDoneFragment
import us.ixdelin.uvsense.controllers.calibration.NFCReaderLocationFragment
import us.ixdelin.uvsense.controllers.calibration.SensorNameFragment
import us.ixdelin.uvsense.controllers.landingPages.GuestLoginSignupActivity
import us.ixdelin.uvsense.controllers.landingPages.LandingActivity
import us.ixdelin.uvsense.utils.LocaleManager
import us.ixdelin.uvsense.utils.clearAlarms
import us.ixdelin.uvsense.utils.clearAllRealmData
import us.ixdelin.uvsense.utils.clearSPOnLogout
import us.ixdelin.uvsense.utils.saveFileInPrivateDir
import us.ixdelin.uvsense.views.CustomFontTextView
import us.ixdelin.uvsense.views.ErrorDialog
import us.ixdelin.uvsense.views.LoadingDialog

class ProfileActivity : LocationPermissionBaseActivity(), ProfileFragment.Callback {
    companion object {
        /**
         * Request code for the login screen; onActivityResult tells login results apart by this
         * value, so request codes passed to the other open methods must not equal 999.
         */
        const val RC_LOGIN = 999
    }

    private var loadingDialog: BaseDialog? = null
    /**
     * The fragment most recently passed to showFragment; results and permission callbacks go only
     * to it.
     */
    private var selectedFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profile)
        val tvTitle: CustomFontTextView = findViewById(R.id.tv_title)
        // The title comes from languageContext rather than the activity's own resources, so it
        // follows the app's chosen language.
        tvTitle.text = UVPApp.appContext.languageContext.getText(R.string.profile)
        // A new ProfileFragment is put in the frame on every onCreate, recreation included.
        showFragment(ProfileFragment.newInstance())
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener {
            finish()
        }
    }

    /**
     * Cancelled results are ignored, and so are results that arrive while another fragment type is
     * shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            selectedFragment?.let {
                if (it is ProfileFragment) {
                    // A returning login can change every part of the profile, so all sections
                    // reload; other codes go to updateDetails with the request code and the
                    // returned data.
                    if (requestCode == RC_LOGIN) {
                        it.refreshUser()
                        it.setValuesForGuest()
                        it.setSkinData()
                        it.setSensorData()
                    } else {
                        it.updateDetails(requestCode, data)
                    }
                }
            }
        }
    }

    /**
     * Replace, not add, so only one fragment sits in the frame; it is only put on the back stack
     * when asked, which by default it is not.
     */
    fun showFragment(fragment: Fragment, addToBackStack: Boolean = false) {
        this.selectedFragment = fragment
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
            R.id.fragments_frameLayout,
            fragment
        )
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.tag)
        }
        fragmentTransaction.commit()
    }

    /**
     * The fragment name travels as the "fragment_tag" extra; the fragment's request code comes
     * back here in onActivityResult.
     */
    override fun openEditScreen(fragmentName: String, requestCode: Int) {
        val intent = Intent(this, EditProfileActivity::class.java)
        intent.putExtra("fragment_tag", fragmentName)
        startActivityForResult(
            intent, requestCode
        )
    }

    override fun openSensorEditScreen(
        sensorTagId: String,
        sensorName: String,
        sensorLocation: String,
        requestCode: Int
    ) {
        // Opens CalibrationActivity at SensorNameFragment, given by class name, with the sensor's
        // current values and edit mode on and onboarding off.
        val intent = AnkoInternals.createIntent(this, CalibrationActivity::class.java, arrayOf())
        intent.putExtra("fragment_to_open", SensorNameFragment::class.java.name)
        intent.putExtra("sensor_name", sensorName)
        intent.putExtra("sensor_tag_id", sensorTagId)
        intent.putExtra("sensor_location", sensorLocation)
        intent.putExtra("coming_from_onboarding", false)
        intent.putExtra("is_edit_mode", true)
        startActivityForResult(intent, requestCode)
    }

    override fun openSensorLocationScreen(
        nfcPosition: Int,
        brandModelName: String,
        requestCode: Int
    ) {
        val intent = AnkoInternals.createIntent(this, CalibrationActivity::class.java, arrayOf())
        // Same launch pattern, starting at CalibrationDoneFragment with the NFC position and model
        // name.
        intent.putExtra("fragment_to_open", CalibrationDoneFragment::class.java.name)
        intent.putExtra("coming_from_onboarding", false)
        intent.putExtra("nfc_position", nfcPosition)
        intent.putExtra("brand_model_name", brandModelName)
        intent.putExtra("is_edit_mode", true)
        startActivityForResult(intent, requestCode)
    }

    override fun openSensorLocationFinderScreen(requestCode: Int) {
        val intent = AnkoInternals.createIntent(this, CalibrationActivity::class.java, arrayOf())
        // Same launch pattern, starting at NFCReaderLocationFragment with no sensor data.
        intent.putExtra("fragment_to_open", NFCReaderLocationFragment::class.java.name)
        intent.putExtra("coming_from_onboarding", false)
        intent.putExtra("is_edit_mode", true)
        startActivityForResult(intent, requestCode)
    }

    override fun saveProfileImage(bitmap: Bitmap, fileName: String) {
        saveFileInPrivateDir(this, bitmap, fileName)
    }

    /**
     * The language context is read once here and used later for the sync-failure dialog strings.
     */
    override fun logout() {
        val languageContext = UVPApp.appContext.languageContext

        // The unsynced count is read off the main thread; all UI work is sent back through
        // uiThread.
        doAsync {
            // With nothing pending, logout goes ahead at once and no loader is shown.
            if (SyncUser.getCurrentUnsyncCount() == 0) {
                uiThread {
                    performLogout()
                }
            } else {
                // The four callbacks are start, progress, success and failure, in that order; the
                // start callback opens the loader with 0 done, e.g. "0" and "12" for twelve
                // records.
                SyncUser.startSync(
                    { totalCount ->
                        uiThread {
                            showLoader(getSyncLoadingDialogMsg(0, totalCount))
                        }
                    },
                    { unSyncCount, totalCount ->
                        uiThread {
                            publishProgress(getSyncLoadingDialogMsg(unSyncCount, totalCount))
                        }
                    },
                    { _, _ ->
                        uiThread {
                            // A successful sync closes the loader, then logs out.
                            hideLoader()
                            performLogout()
                        }
                    },
                    {
                        uiThread {
                            hideLoader()
                            // Sync failed: ask whether to retry before logging out
                            showDialog(
                                languageContext.getString(R.string.unable_to_sync_msg),
                                languageContext.getString(R.string.unable_to_sync_title),
                                languageContext.getString(R.string.no),
                                languageContext.getString(R.string.yes),
                                {
                                    // The button given the "no" text only closes the loader, and
                                    // the user stays logged in.
                                    hideLoader()
                                },
                                {
                                    // The "yes" button tries the sync once more; this time success
                                    // and failure both end in logout, so a second failure does not
                                    // stop it.
                                    doAsync {
                                        SyncUser.startSync(
                                            { totalCount ->
                                                uiThread {
                                                    showLoader(getSyncLoadingDialogMsg(0, totalCount))
                                                }
                                            },
                                            { unSyncCount, totalCount ->
                                                uiThread {
                                                    publishProgress(
                                                        getSyncLoadingDialogMsg(
                                                            unSyncCount,
                                                            totalCount
                                                        )
                                                    )
                                                }
                                            },
                                            { _, _ ->
                                                uiThread {
                                                    hideLoader()
                                                    performLogout()
                                                }
                                            },
                                            { _ ->
                                                uiThread {
                                                    hideLoader()
                                                    performLogout()
                                                }
                                            },
                                            false
                                        )
                                    }
                                }
                            )
                        }
                    },
                    false
                )
            }
        }
    }

    override fun openLanguageScreen() {
    }


    override fun openSettings() {
        val intent = Intent()
        // Opens the system app-details page for this package, in a new task that is kept out of
        // history and recents.
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = Uri.parse("package:" + packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        startActivity(intent)
    }

    override fun openLoginScreen() {
        // Only login is launched for a result, under RC_LOGIN; signup's result is not handled
        // here.
        startActivityForResult(GuestLoginSignupActivity.getIntent(this, true), RC_LOGIN)
    }

    override fun openSignupScreen() {
        startActivity(GuestLoginSignupActivity.getIntent(this, false))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Permission results are forwarded only to the current fragment and are dropped if none
        // has been shown.
        selectedFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onTrendsPressed() {
    }

    override fun onAboutPressed() {
    }

    override fun openCountryChangeWarningDialog() {
        val languageContext = UVPApp.appContext.languageContext
        showDialog(
            title = languageContext.getString(R.string.warning),
            msg = languageContext.getString(R.string.country_language_change_warning_msg),
            positiveText = languageContext.getString(R.string.yes),
            negativeText = languageContext.getString(R.string.no),
            onPositiveClick = {
                performLogout()
                LocaleManager.setSystemLocale()
            },
            onNegativeClick = {}
        )

    }

    /**
     * Stored preferences, Realm data, alarms and scheduled work are all cleared before the landing
     * screen starts.
     */
    private fun performLogout() {
        clearSPOnLogout()
        clearAllRealmData()
        clearAlarms()
        WorkManager.getInstance().cancelAllWork()

        val intent = Intent(this, LandingActivity::class.java)
        // CLEAR_TOP together with finishAffinity removes this activity and those below it in the
        // task, so back cannot return to the profile.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finishAffinity()
    }

    private fun showLoader(msg: String) {
        // Any open loading dialog is closed first, so loadingDialog refers to only one dialog at a
        // time.
        if (loadingDialog != null) {
            closeDialog(loadingDialog)
        }
        loadingDialog = openLoadingDialog(msg, false, null)
    }

    /**
     * Formats sync_progress_msg with the two counts in order, e.g. doneCount 3 and totalCount 10
     * fill its two placeholders with 3 and 10.
     */
    private fun getSyncLoadingDialogMsg(doneCount: Int, totalCount: Int) =
        UVPApp.appContext.languageContext.getString(
            R.string.sync_progress_msg,
            doneCount,
            totalCount
        )

    private fun publishProgress(progressMsg: String) {
        // Copied to a local so the smart cast holds; if there is no dialog, or it is not a
        // LoadingDialog, the text is not updated.
        val tempDialog = loadingDialog
        if (tempDialog is LoadingDialog) {
            tempDialog.updateProgressText(progressMsg)
        }
    }

    private fun hideLoader() {
        // The dialog is only closed while the activity is still running and the dialog is
        // attached; otherwise this does nothing.
        if (!isFinishing && loadingDialog?.isAdded == true) {
            closeDialog(loadingDialog)
        }
    }

    /**
     * Wraps the two lambdas in an ErrorDialog.Callback; title and text come from the caller, and
     * the button labels default to yes and no.
     */
    private fun showDialog(
        msg: String,
        title: String,
        positiveText: String = UVPApp.appContext.languageContext.getString(R.string.yes),
        negativeText: String = UVPApp.appContext.languageContext.getString(R.string.no),
        onPositiveClick: () -> Unit,
        onNegativeClick: () -> Unit
    ) {

        openErrorDialog(title, msg, positiveText, negativeText, object : ErrorDialog.Callback {
            override fun onPositiveButtonClick() {
                onPositiveClick()
            }

            override fun onNegativeButtonClick() {
                onNegativeClick()
            }
        })
    }

    /**
     * Sets the title again from languageContext, in the same way as onCreate.
     */
    override fun resetAllText() {
        val tvTitle: CustomFontTextView = findViewById(R.id.tv_title)
        tvTitle.text = UVPApp.appContext.languageContext.getText(R.string.profile)
    }

    /**
     * This screen returns true unconditionally.
     */
    override fun canShowFullScreenNotification() = true
}
