/*
 * Hosts the main tabbed screen: four fragments (dashboard, activity selection, skin advice and
 * profile) share one frame layout and are switched through selectTab, then showFragmentFor, then
 * showFragment. A tab switch sets isTabRenderingInProgress, which blocks further switches until
 * renderFinished is called. On creation the activity schedules background work (periodic location
 * fetching and data sync, a one-time job after midnight and a midnight alarm), each only when its
 * persisted "scheduled" flag is not yet set. Results from calibration, tag reading,
 * water-resistance selection, sunscreen selection and profile editing come back through
 * onActivityResult and are passed to whichever fragment is current. Logout runs in the background
 * through showLoader, publishProgress, hideLoader and finally performLogout, which wipes local
 * state and restarts at the landing screen.
 */
package us.ixdelin.uvsense.controllers.main

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import java.util.Date
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivity

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.analytics.Action
import us.ixdelin.uvsense.analytics.Category
import us.ixdelin.uvsense.analytics.tagEvent
import us.ixdelin.uvsense.controllers.about.AboutActivity
import us.ixdelin.uvsense.controllers.bases.BaseDialog
import us.ixdelin.uvsense.controllers.bases.HomeActivityInterface
import us.ixdelin.uvsense.controllers.bases.HomeBaseFragment
import us.ixdelin.uvsense.controllers.calibration.CalibrationActivity
import us.ixdelin.uvsense.controllers.calibration.CalibrationDoneFragment
import us.ixdelin.uvsense.controllers.calibration.NFCReaderLocationFragment
import us.ixdelin.uvsense.controllers.calibration.SensorLocationFragment
import us.ixdelin.uvsense.controllers.calibration.SensorNameFragment
import us.ixdelin.uvsense.controllers.landingPages.GuestLoginSignupActivity
import us.ixdelin.uvsense.controllers.landingPages.LandingActivity
import us.ixdelin.uvsense.controllers.localeSelection.LocaleSelectionActivity
import us.ixdelin.uvsense.controllers.profile.EditProfileActivity
import us.ixdelin.uvsense.controllers.profile.ProfileFragment
import us.ixdelin.uvsense.controllers.tagReader.TagReadingBaseActivity
import us.ixdelin.uvsense.controllers.trends.TrendsActivity
import us.ixdelin.uvsense.controllers.userActivities.ActivitiesActivity
import us.ixdelin.uvsense.controllers.userActivities.UserActivityActivity
import us.ixdelin.uvsense.controllers.userActivities.UserActivitySelectionFragment
import us.ixdelin.uvsense.controllers.userActivities.UserActivitySelectionFragmentInteractionListener
import us.ixdelin.uvsense.controllers.userActivities.WaterResistanceSelectionActivity
import us.ixdelin.uvsense.extensions.capitalizeFirstLetterOfEachWord
import us.ixdelin.uvsense.extensions.changeBackgroundColor
import us.ixdelin.uvsense.extensions.startOfNextDay
import us.ixdelin.uvsense.hardware.NdefReader
import us.ixdelin.uvsense.models.ConditionalDailyProduct
import us.ixdelin.uvsense.models.DayData
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.PerformedActivity
import us.ixdelin.uvsense.models.Perspective
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.models.SunscreenProduct
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.receivers.MidnightAlarmReceiver
import us.ixdelin.uvsense.utils.LocaleManager
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.clearAlarms
import us.ixdelin.uvsense.utils.clearAllRealmData
import us.ixdelin.uvsense.utils.clearSPOnLogout
import us.ixdelin.uvsense.utils.isBackgroundDataFetchingJobScheduled
import us.ixdelin.uvsense.utils.isBackgroundDataSyncJobScheduled
import us.ixdelin.uvsense.utils.isMidnightJobScheduled
import us.ixdelin.uvsense.utils.isUserLoggedIn
import us.ixdelin.uvsense.utils.isYesterdayDataSavingJobScheduled
import us.ixdelin.uvsense.utils.saveBackgroundDataFetchingJobScheduled
import us.ixdelin.uvsense.utils.saveBackgroundDataSyncJobScheduled
import us.ixdelin.uvsense.utils.saveFileInPrivateDir
import us.ixdelin.uvsense.utils.saveMidnightJobScheduled
import us.ixdelin.uvsense.utils.saveYesterdayDataSavingJobScheduled
import us.ixdelin.uvsense.utils.getSelectedCountry
import us.ixdelin.uvsense.utils.setAlarm
import us.ixdelin.uvsense.utils.getSunscreenProtectionProductId
import us.ixdelin.uvsense.utils.getThisDevice
import us.ixdelin.uvsense.utils.getUserEmail
import us.ixdelin.uvsense.viewHelpers.RequestPermissionHelperDialogs
import us.ixdelin.uvsense.views.CustomFontTextView
import us.ixdelin.uvsense.views.ErrorDialog
import us.ixdelin.uvsense.views.LoadingDialog
import us.ixdelin.uvsense.views.UvExposureCardView
import us.ixdelin.uvsense.worker.LocationDataFetchingWorker
import us.ixdelin.uvsense.worker.SyncDataWorker
import us.ixdelin.uvsense.worker.YesterdayDataSavingWorker

class HomeActivity : TagReadingBaseActivity(),
        HomeActivityInterface,
        UserActivitySelectionFragmentInteractionListener,
        ProfileFragment.Callback,
        DashboardFragment.Callback {

    /**
     * replace keeps exactly one fragment in the frame. selectedFragment is assigned before the
     * commit, so showFragmentFor and the reading callbacks see the new fragment at once.
     * commitAllowingStateLoss lets the switch happen even after state has been saved, for example
     * from a posted handler, but such a transaction is not kept if the state is later restored.
     */
    override fun showFragment(fragment: HomeBaseFragment) {
        if (isFinishing) return
        selectedFragment = fragment
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.fragments_frameLayout, fragment)
        ft.commitAllowingStateLoss()
    }

    /**
     * Top models report a known NFC position, so they skip the reader-location step and open the
     * done screen with that position and the combined brand/model name. Every other device starts
     * at the NFC reader-location screen. Both paths return under REQUEST_CODE_CALIBRATION.
     */
    internal fun startCalibrationProcess() {
        if (getThisDevice().isTopModel()) {
            showCalibrationDoneScreen(
                getThisDevice().getNfcPosition(),
                getThisDevice().getBrandModelCombinedName())
        } else {
            showNFCReadLocationScreen()
        }
    }

    private fun showNFCReadLocationScreen() {
        val intent: Intent =
                AnkoInternals.createIntent(this, CalibrationActivity::class.java, emptyArray())
        // CalibrationActivity picks its first screen from "fragment_to_open", which holds the
        // fragment's class name rather than an instance.
        intent.putExtra("fragment_to_open", NFCReaderLocationFragment::class.java.name)
        startActivityForResult(intent, REQUEST_CODE_CALIBRATION)
    }

    private fun showCalibrationDoneScreen(nfcPosition: Int, brandModelName: String) {
        val intent: Intent =
                AnkoInternals.createIntent(this, CalibrationActivity::class.java, emptyArray())
        intent.putExtra("nfc_position", nfcPosition)
        intent.putExtra("brand_model_name", brandModelName)
        intent.putExtra("fragment_to_open", CalibrationDoneFragment::class.java.name)
        startActivityForResult(intent, REQUEST_CODE_CALIBRATION)
    }

    /**
     * Dispatches on the request code. Tag reads go to processReadingResponse with the two lambdas
     * declared in this class. A water-resistance result starts the chosen activity. A sunscreen
     * result rereads the stored product id instead of reading the returned intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_TAG_READ)
            processReadingResponse(data, onReadingPairReceived, onErrorReceived)
        else if (requestCode == UserActivitySelectionFragment.RC_SELECT_RESISTANCE_LEVEL) {
            if (resultCode == Activity.RESULT_OK) {
                // A null intent or a missing "result" extra both fall back to 40. For example, a
                // returned result of 50 reaches startUserActivity as its reminderInterval of 50.
                val waterResistance = data?.getIntExtra("result", 40) ?: 40
                val selectedActivityId = data?.getStringExtra("activity_id")!!
                startUserActivity(selectedActivityId, waterResistance)
            }
        } else if (requestCode == ProtectionProductsActivity.RC_SELECT_SUNSCREEN_PRODUCT) {
            // The product is only pushed to the dashboard when the dashboard is the current
            // fragment.
            if (selectedFragment is DashboardFragment) {
                val id = getSunscreenProtectionProductId()
                val product = SunscreenProduct.getProduct(id)
                dashboardFragment.setProtectionProduct(product)
            }
        }

        // This check runs for every request code, including those handled above, so
        // ProfileFragment receives results such as the edit screens' and login's (999) whenever it
        // is showing.
        if (selectedFragment is ProfileFragment) {
            profileFragment.updateDetails(requestCode, data)
        }
    }

    /**
     * Error handler given to processReadingResponse. The message is matched by text against
     * NdefReader's ReadingFailed title: an exact match opens the retry dialog, and any other
     * message is shown as a short toast.
     */
    var onErrorReceived: (msg: String) -> Unit = { msg ->
        if (msg == NdefReader.Error.ReadingFailed.title) {
            showSensorReadFailedDialog()
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each tab fragment is created on the first read of its getter and cached for the activity's
     * lifetime. Comparisons such as selectedFragment == dashboardFragment rely on there being this
     * single instance.
     */
    private var df: DashboardFragment? = null
    val dashboardFragment: DashboardFragment
        get() {
            if (df == null) df = DashboardFragment()
            return df!!
        }

    /**
     * Same lazy single-instance pattern, used for the activities tab.
     */
    private var sf: UserActivitySelectionFragment? = null
    val activitiesSelectionFragment: UserActivitySelectionFragment
        get() {
            if (sf == null) {
                sf = UserActivitySelectionFragment()
            }
            return sf!!
        }

    /**
     * Lazy as well. It is first created when the skin advice tab is tapped or a daily product is
     * selected, because onCreate does not touch it.
     */
    private var adviceF: SkinAdviceFragment? = null
    val skinAdviceFragment: SkinAdviceFragment
        get() {
            if (adviceF == null) {
                adviceF = SkinAdviceFragment()
            }
            return adviceF!!
        }

    /**
     * Lazy single instance for the profile tab. onActivityResult also uses it to forward results.
     */
    private var profileF: ProfileFragment? = null
    val profileFragment: ProfileFragment
        get() {
            if (profileF == null) {
                profileF = ProfileFragment()
            }
            return profileF!!
        }

    companion object {
        const val EXTRA_SHOULD_OPEN_PROFILE_FRAGMENT = "openProfileFragment"

        /**
         * NEW_TASK makes this callable from a non-activity context, and CLEAR_TASK discards
         * whatever the task already holds. The extra makes onCreate select the profile tab instead
         * of the dashboard.
         */
        fun openWithProfileFragment(context: Context) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra(EXTRA_SHOULD_OPEN_PROFILE_FRAGMENT, true)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because every later step looks views up with findViewById.
        setContentView(R.layout.activity_home)

        if (!isUserLoggedIn()) {
            // finish() only marks the activity to close; the remaining setup below still runs in
            // this call.
            finish()
        }
        // Reading the getters creates these three fragments up front. resetAllText below calls
        // dashboardFragment.resetAllTexts, so the dashboard must exist.
        dashboardFragment
        profileFragment
        activitiesSelectionFragment

        // Each scheduler saves its flag after enqueueing. Plain enqueue calls are not unique, so
        // these flags are what stop a recreated activity from adding the same work again.
        if (!isBackgroundDataFetchingJobScheduled())
            scheduleBackgroundDataFetchingJob()
        if (!isYesterdayDataSavingJobScheduled())
            scheduleYesterdayDataFetchingJob()
        if (!isMidnightJobScheduled())
            scheduleMidnightSmallJobs()
        if (!isBackgroundDataSyncJobScheduled())
            scheduleBackgroundDataSyncJob()
        resetAllText()
        setListeners()

        // The extra is set by openWithProfileFragment. Without it the dashboard is the starting
        // tab.
        if (intent.getBooleanExtra(EXTRA_SHOULD_OPEN_PROFILE_FRAGMENT, false))
            showProfile()
        else
            showDashboard()

        // Also called from onNewIntent, so an ongoing activity is reopened on both a fresh start
        // and a reused instance.
        handleIfOngoingActivity(intent)
    }

    private fun scheduleMidnightSmallJobs() {
        // The alarm fires at the time startOfNextDay returns and is delivered to
        // MidnightAlarmReceiver. Only this first alarm is set here.
        val nextMidNight = Date().startOfNextDay
        setAlarm(nextMidNight.time, MidnightAlarmReceiver::class.java)
        saveMidnightJobScheduled()
    }

    private fun scheduleYesterdayDataFetchingJob() {
        val builder = OneTimeWorkRequest.Builder(YesterdayDataSavingWorker::class.java)

        // Runs one second after the next midnight
        val startOfNextDay = Date().startOfNextDay
        // The delay is the milliseconds until the start of the next day plus one second. For
        // example, if that moment is 3,600,000 ms away, the delay is 3,601,000 ms.
        val delay = startOfNextDay.time - Date().time + 1000L
        builder.setInitialDelay(delay, TimeUnit.MILLISECONDS)
        WorkManager.getInstance().enqueue(builder.build())
        saveYesterdayDataSavingJobScheduled()
    }

    private fun scheduleBackgroundDataFetchingJob() {
        // Runs every 30 minutes, and only while some network is connected.
        // setRequiresDeviceIdle(false) means the device need not be idle for the work to run.
        val builder =
                PeriodicWorkRequest.Builder(LocationDataFetchingWorker::class.java, 30, TimeUnit.MINUTES)
        val constraints = Constraints
                .Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresDeviceIdle(false)
                .build()
        builder.setConstraints(constraints)
        WorkManager.getInstance().enqueue(builder.build())

        saveBackgroundDataFetchingJobScheduled()
    }

    private fun scheduleBackgroundDataSyncJob() {
        // Like the fetching job: every 30 minutes while a network connection is available.
        val builder = PeriodicWorkRequest.Builder(SyncDataWorker::class.java, 30, TimeUnit.MINUTES)
        builder.setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        WorkManager.getInstance().enqueue(builder.build())
        // Persists the flag checked in onCreate, so this periodic request is enqueued only once.
        saveBackgroundDataSyncJobScheduled()
    }

    override fun onStart() {
        super.onStart()
        User.findWith(getUserEmail())
        // Paired with setVisible(false) in onStop.
        setVisible(true)
    }

    override fun onRestart() {
        super.onRestart()
        // Coming back from another activity refreshes the dashboard only when it is the current
        // fragment. Other tabs are left as they were.
        selectedFragment?.also {
            if (it == dashboardFragment)
                dashboardFragment.refresh()
        }

    }

    /**
     * Called when an existing instance is brought forward. The new intent is passed straight to
     * handleIfOngoingActivity, so the check does not depend on getIntent(). The
     * "clear_trends_cache" extra drops every cached Perspective result.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIfOngoingActivity(intent)
        if (intent?.getBooleanExtra("clear_trends_cache", false) == true)
            Perspective.clearAllCachedData()
    }


    private fun handleIfOngoingActivity(intent: Intent?) {
        // Posting with zero delay defers the check until the current lifecycle call has returned
        // and the tabs are set up. When a PerformedActivity is running, the activities tab is
        // selected and UserActivityActivity is opened on top.
        Handler().postDelayed(
                {
                    val currentActivity = PerformedActivity.current
                    if (currentActivity != null) {
                        selectTab(findViewById<View>(R.id.activities_tab))
                        // The notification's stop action puts a Serializable UserAction here; it is
                        // forwarded unchanged, null when absent.
                        val userAction = intent?.getSerializableExtra("user_action_type")
                        startActivity<UserActivityActivity>("user_action_type" to userAction)
                    }
                },
                0)
    }

    override fun onBackPressed() {
        // The current fragment gets the first chance to handle Back. A true result from onBack
        // consumes the press; otherwise the default behaviour runs.
        selectedFragment?.apply {
            if (onBack())
                return
        }
        super.onBackPressed()
    }


    override fun onStop() {
        super.onStop()
        setVisible(false)
    }

    private fun setListeners() {
        // The dashboard tab sends no analytics event, while the other three tag a DASHBOARD/SELECT
        // event with their own label before switching.
        findViewById<View>(R.id.dashboard_tab).setOnClickListener {
            selectTab(it)
        }
        findViewById<View>(R.id.activities_tab).setOnClickListener {
            tagEvent(Category.DASHBOARD, Action.SELECT, "activities")
            selectTab(it)
        }
        findViewById<View>(R.id.profile_tab).setOnClickListener {
            tagEvent(Category.DASHBOARD, Action.SELECT, "profile")
            selectTab(findViewById<View>(R.id.profile_tab), true)
        }
        findViewById<View>(R.id.skin_advice_tab).setOnClickListener {
            // Resetting to -1 means tapping the tab directly does not reuse a product position
            // left by onDailyProductSelection.
            skinAdviceFragment.dailyAdviceProductPosition = -1
            tagEvent(Category.DASHBOARD, Action.SELECT, "skin advice")
            selectTab(it)
        }
        // The scanner icon's click handling lives in ScanClickListener, which is built with this
        // activity.
        findViewById<ImageView>(R.id.iv_scanner).setOnClickListener(ScanClickListener(this))
    }

    /**
     * The tab view chosen last. selectTab ignores a second selection of the same view.
     */
    private var selectedTab: View? = null
    private fun showProfile() {
        val v = findViewById<View>(R.id.profile_tab)
        selectTab(v)
    }

    private fun showDashboard() {
        val v = findViewById<View>(R.id.dashboard_tab)
        selectTab(v)
    }

    private fun selectTab(v: View) {
        // The short form always switches the fragment along with the tab highlight.
        selectTab(v, true)
    }

    /**
     * Success handler given to processReadingResponse. Only when the dashboard is current, its UV
     * exposure card is set from DayData.TODAY.agtDayData with null as the second argument. view!!
     * assumes the dashboard's view already exists.
     */
    var onReadingPairReceived: (ReadingPair) -> Unit = { readingPair ->
        if (selectedFragment == dashboardFragment) {
            dashboardFragment.view!!.findViewById<UvExposureCardView>(R.id.uv_exposure)
                    .setUVExposureValue(DayData.TODAY.agtDayData, null)
        }
    }

    private fun selectTab(v: View, alsoSelectFragment: Boolean) {
        Log.e("HomeActivity", "isTabRenderingInProgress: $isTabRenderingInProgress")
        // Returns while an earlier switch has not yet reached renderFinished, or when the same tab
        // is tapped again. The flag set below is cleared only in renderFinished.
        if (isTabRenderingInProgress || selectedTab == v) return
        isTabRenderingInProgress = true
        selectedTab = v
        // All four icons and labels are reset to inactive and grey first. The matching tab is then
        // set active and blue. A view that matches no tab leaves all four inactive.
        findViewById<ImageView>(R.id.iv_profile).setImageResource(R.drawable.ic_profile_inactive)
        findViewById<ImageView>(R.id.iv_dashboard).setImageResource(R.drawable.ic_dashboard_inactive)
        findViewById<ImageView>(R.id.iv_activities).setImageResource(R.drawable.ic_activity_inactive)
        findViewById<ImageView>(R.id.iv_skin_advice).setImageResource(R.drawable.ic_skin_advice_inactive)
        findViewById<CustomFontTextView>(R.id.profile_text).setTextColor(
            resources.getColor(R.color.melange_grey)
        )
        findViewById<CustomFontTextView>(R.id.skin_advice_text).setTextColor(
            resources.getColor(R.color.melange_grey)
        )
        findViewById<CustomFontTextView>(R.id.activities_text).setTextColor(
            resources.getColor(R.color.melange_grey)
        )
        findViewById<CustomFontTextView>(R.id.dashboard_text).setTextColor(
            resources.getColor(R.color.melange_grey)
        )
        // Tabs are matched by view identity against the layout's tab views, not by id.
        if (v == findViewById<View>(R.id.profile_tab)) {
            findViewById<ImageView>(R.id.iv_profile).setImageResource(R.drawable.ic_profile_active)
            findViewById<CustomFontTextView>(R.id.profile_text).setTextColor(
                resources.getColor(
                    R.color.highlight_blue
                )
            )
        } else if (v == findViewById<View>(R.id.dashboard_tab)) {
            findViewById<ImageView>(R.id.iv_dashboard).setImageResource(R.drawable.ic_dashboard_active)
            findViewById<CustomFontTextView>(R.id.dashboard_text).setTextColor(
                resources.getColor(R.color.highlight_blue
                )
            )

        } else if (v == findViewById<View>(R.id.activities_tab)) {
            findViewById<ImageView>(R.id.iv_activities).setImageResource(R.drawable.ic_activity_active)
            findViewById<CustomFontTextView>(R.id.activities_text).setTextColor(
                resources.getColor(
                    R.color.highlight_blue
                )
            )

        } else if (v == findViewById<View>(R.id.skin_advice_tab)) {
            findViewById<ImageView>(R.id.iv_skin_advice)
                .setImageResource(R.drawable.ic_skin_advice_active)
            findViewById<CustomFontTextView>(R.id.skin_advice_text).setTextColor(
                resources.getColor(
                    R.color.highlight_blue
                )
            )

        }
        if (alsoSelectFragment)
            showFragmentFor(v)
    }

    /**
     * Set by selectTab and cleared only here. While it is true, every tab switch is ignored.
     */
    private var isTabRenderingInProgress = false
    override fun renderFinished() {
        Log.e("HomeActivity", "renderFinished called")
        isTabRenderingInProgress = false
    }

    /**
     * Lets the current fragment set the shared toolbar's background colour and elevation.
     */
    override fun setupToolbar(elevation: Float, color: Int) {
        val tb = findViewById<FrameLayout>(R.id.custom_toolbar)
        tb.changeBackgroundColor(color)
        findViewById<FrameLayout>(R.id.custom_toolbar).elevation = elevation
    }

    private fun showFragmentFor(v: View) {
        // Falls back to the dashboard when the view matches no tab.
        var f: HomeBaseFragment = dashboardFragment
        if (v == findViewById<View>(R.id.dashboard_tab)) {
            f = dashboardFragment
        } else if (v == findViewById<View>(R.id.activities_tab)) {
            f = activitiesSelectionFragment
        } else if (v == findViewById<View>(R.id.skin_advice_tab)) {
            f = skinAdviceFragment
        } else if (v == findViewById<View>(R.id.profile_tab)) {
            f = profileFragment
        }
        // The check compares fragment classes, so choosing a tab whose fragment type is already
        // showing does nothing. For example, tapping profile while ProfileFragment is current
        // returns here.
        if (f::class.java == selectedFragment?.javaClass) return
        showFragment(f)
    }

    private var selectedFragment: HomeBaseFragment? = null

    /**
     * Shown when a tag read fails. Because the dialog cannot be cancelled, the user must pick a
     * button: the positive one closes it and starts a new tag read, and the negative one only
     * closes it.
     */
    private fun showSensorReadFailedDialog() {
        val context = UVPApp.appContext.languageContext
        val title = context.getString(R.string.reading_failed_title)
        val msg = context.getString(R.string.reading_failed_msg)
        val posText = context.getString(R.string.scan_again)
        val negText = getString(R.string.cancel)
        val errorDialog = ErrorDialog.newInstance(title, msg, posText, negText)
        errorDialog.apply {
            isCancelable = false
            setCallback(object : ErrorDialog.Callback {
                override fun onPositiveButtonClick() {
                    closeDialog(errorDialog)
                    startTagReading()
                }

                override fun onNegativeButtonClick() {
                    closeDialog(errorDialog)
                }
            })
            openDialog(this)
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults) // hands fragments (ProfileFragment's camera) their results
        // An empty grantResults, which happens when the request was interrupted, takes the denied
        // branch.
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The dashboard refreshes its own location. Any other fragment, or no fragment at
                // all, refreshes the shared LocationData cache instead.
                selectedFragment?.apply {
                    if (this is DashboardFragment)
                        refreshLocation()
                    else
                        LocationData.refreshLocationCache()
                } ?: LocationData.refreshLocationCache()
            } else {
                // No rationale to show means the user chose not to be asked again
                if (!ActivityCompat
                                .shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                ) {
                    RequestPermissionHelperDialogs.showLocationPermissionNeverAskAgainDialog(this, null)
                }
            }
        }
    }

    /**
     * Declining the prompt triggers the same refresh as the granted branch, through the dashboard
     * or the LocationData cache.
     */
    override fun onNotAllowClicked() {
        selectedFragment?.apply {
            if (this is DashboardFragment)
                refreshLocation()
            else
                LocationData.refreshLocationCache()
        } ?: LocationData.refreshLocationCache()
    }

    /**
     * Shows a dialog with only an OK button, because the negative text is null. The title defaults
     * to a fixed English string, while the button label comes from the language context.
     */
    private fun showInfoDialog(infoTitle:String="Sensor Reading data",infoMsg:String,onPositiveButtonClick: () -> Unit) {
        val context: Context = UVPApp.appContext.languageContext
        openErrorDialog(
            infoTitle,
            infoMsg,
            positiveButtonText = context.getString(R.string.ok),
            negativeButtonText = null,
            callback = ShowInfoDialogCallback(onPositiveButtonClick))
    }


    override fun resetAllText() {
        LocaleManager.currentLocale
        // Labels are read through the app's language context, so they follow the in-app locale
        // rather than the activity's resources.
        val context = UVPApp.appContext.languageContext

        // Each label is lowercased first and then passed to capitalizeFirstLetterOfEachWord.
        findViewById<CustomFontTextView>(R.id.dashboard_text).text =
            context.getString(R.string.dashboard).toLowerCase().capitalizeFirstLetterOfEachWord()
        findViewById<CustomFontTextView>(R.id.skin_advice_text).text =
            context.getString(R.string.skin_advice).toLowerCase().capitalizeFirstLetterOfEachWord()
        findViewById<CustomFontTextView>(R.id.activities_text).text =
            context.getString(R.string.activities).toLowerCase().capitalizeFirstLetterOfEachWord()
        findViewById<CustomFontTextView>(R.id.profile_text).text = context.getString(R.string.profile).toLowerCase().capitalizeFirstLetterOfEachWord()
        // Also re-labels the dashboard. This is why the dashboard fragment must exist before this
        // runs.
        dashboardFragment.resetAllTexts()
    }


    /**
     * Opens the location step of calibration in edit mode. Because it uses plain startActivity, no
     * result comes back here.
     */
    private fun openSensorLocationSelectionScreen(sensorTagId: String = "", sensorName: String = "", sensorLocation:String?=null) {
        val intent: Intent =
                AnkoInternals.createIntent(this, CalibrationActivity::class.java, emptyArray())
        intent.putExtra("fragment_to_open", SensorLocationFragment::class.java.name)
        intent.putExtra("sensor_name", sensorName)
        intent.putExtra("sensor_tag_id", sensorTagId)
        intent.putExtra("sensor_location", sensorLocation)
        intent.putExtra("coming_from_onboarding", false)
        intent.putExtra("is_edit_mode", true)
        startActivity(intent)
    }

    /**
     * UserActivityActivity reads the "ActivityId" and "ReminderInterval" extras.
     */
    override fun onSelectActivity(selectedActivityId: String, reminderInterval: Int) {
        startActivity(
                AnkoInternals.createIntent(
                        this,
                        UserActivityActivity::class.java,
                        arrayOf("ActivityId" to selectedActivityId, "ReminderInterval" to reminderInterval)
                ))
    }

    override fun onSelectPreviousActivities() {
        startActivity(
                AnkoInternals.createIntent(
                        this,
                        ActivitiesActivity::class.java,
                        emptyArray()
                ))
    }

    override fun onSelectWaterActivity(activityId: String) {
        // Water activities first ask for a resistance level; -1 is passed along with the activity
        // id. The answer comes back under RC_SELECT_RESISTANCE_LEVEL, and onActivityResult then
        // calls startUserActivity.
        startActivityForResult(WaterResistanceSelectionActivity.getIntent(this, -1, activityId), UserActivitySelectionFragment.RC_SELECT_RESISTANCE_LEVEL)
    }

    /**
     * Uses the same extras as onSelectActivity. Here the reminder interval is the chosen
     * water-resistance value.
     */
    private fun startUserActivity(selectedActivityId: String, reminderInterval: Int) {
        Log.e("UserActivitySelection", "reminderInterval: $reminderInterval")
        startActivity(
                AnkoInternals.createIntent(
                        this,
                        UserActivityActivity::class.java,
                        arrayOf("ActivityId" to selectedActivityId, "ReminderInterval" to reminderInterval)
                ))
    }

    /**
     * EditProfileActivity chooses its screen from "fragment_tag". The caller's request code comes
     * back through onActivityResult to ProfileFragment.updateDetails when the profile tab is
     * showing.
     */
    override fun openEditScreen(fragmentName: String, requestCode: Int) {
        val intent = Intent(this, EditProfileActivity::class.java)
        intent.putExtra("fragment_tag", fragmentName)
        startActivityForResult(intent, requestCode)
    }

    override fun openSensorEditScreen(sensorTagId: String,
                                      sensorName: String, sensorLocation: String, requestCode: Int) {
        // Edits an existing sensor starting at the name step. The result returns under the
        // caller's request code.
        val intent: Intent =
                AnkoInternals.createIntent(this, CalibrationActivity::class.java, emptyArray())
        intent.putExtra("fragment_to_open", SensorNameFragment::class.java.name)
        intent.putExtra("sensor_name", sensorName)
        intent.putExtra("sensor_tag_id", sensorTagId)
        intent.putExtra("sensor_location", sensorLocation)
        intent.putExtra("coming_from_onboarding", false)
        intent.putExtra("is_edit_mode", true)
        startActivityForResult(intent, requestCode)
    }

    /**
     * Syncs what is left to sync, showing its progress, then logs out (LogoutAsyncCallback).
     */
    override fun logout() {
        // doAsync runs LogoutAsyncCallback off the main thread. Each callback receives this
        // activity, and the language context is captured here on the calling thread.
        val context = UVPApp.appContext.languageContext
        doAsync(task = LogoutAsyncCallback(this, LogoutTotalCountCallback(this), LogoutProgressCallback(this),
                LogoutFinishCallback(this), context))
    }

    override fun saveProfileImage(bitmap: Bitmap, fileName: String) {
        // Writes the bitmap under fileName in the app's private storage.
        saveFileInPrivateDir(this, bitmap, fileName)
    }

    override fun openSensorLocationScreen(nfcPosition: Int, brandModelName: String, requestCode: Int) {
        // Reopens calibration directly at the done screen in edit mode, using the given NFC
        // position and name.
        val intent: Intent =
                AnkoInternals.createIntent(this, CalibrationActivity::class.java, emptyArray())
        intent.putExtra("fragment_to_open", CalibrationDoneFragment::class.java.name)
        intent.putExtra("coming_from_onboarding", false)
        intent.putExtra("nfc_position", nfcPosition)
        intent.putExtra("brand_model_name", brandModelName)
        intent.putExtra("is_edit_mode", true)
        startActivityForResult(intent, requestCode)
    }

    override fun openSensorLocationFinderScreen(requestCode: Int) {
        // Reopens calibration at the NFC reader-location step in edit mode.
        val intent: Intent =
                AnkoInternals.createIntent(this, CalibrationActivity::class.java, emptyArray())
        intent.putExtra("fragment_to_open", NFCReaderLocationFragment::class.java.name)
        intent.putExtra("coming_from_onboarding", false)
        intent.putExtra("is_edit_mode", true)
        startActivityForResult(intent, requestCode)
    }

    override fun openSettings() {
        val intent = Intent()
        // This action string is the application-details settings screen, and the "package:" URI
        // points it at this app. NO_HISTORY and EXCLUDE_FROM_RECENTS keep that screen out of the
        // back stack and the recents list.
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = Uri.parse("package:" + packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        startActivity(intent)
    }

    override fun openSignupScreen() {
        // Signup is started without a request code, so no result comes back here.
        startActivity(GuestLoginSignupActivity.getIntent(this, false))
    }

    override fun openLoginScreen() {
        // Login returns under code 999. Only ProfileFragment.updateDetails sees that result, and
        // only when the profile tab is showing.
        startActivityForResult(GuestLoginSignupActivity.getIntent(this, true), 999)
    }

    /**
     * Choosing yes logs out before resetting the locale. performLogout has already started the
     * landing screen and finished this task's activities when setSystemLocale runs. Choosing no
     * runs CountryChangeWarningDefault.
     */
    override fun openCountryChangeWarningDialog() {
        val context = UVPApp.appContext.languageContext
        val title = context.getString(R.string.warning)
        val msg = context.getString(R.string.country_language_change_warning_msg)
        val negText = context.getString(R.string.no)
        val posText = context.getString(R.string.yes)
        showDialog(
                msg,
                title,
                posText,
                negText,
                onPositiveClick = {
                    performLogout()
                    LocaleManager.setSystemLocale()
                },
                onNegativeClick = CountryChangeWarningDefault
        )
    }

    /**
     * Holds the loader opened by showLoader, so that hideLoader and publishProgress can reach it.
     */
    private var loadingDialog: BaseDialog? = null
    internal fun hideLoader() {
        // Skips closing while the activity is finishing. The dialog is also closed only when it is
        // still added.
        if (isFinishing) return
        loadingDialog?.also {
            if (it.isAdded)
                closeDialog(it)
        }
    }

    internal fun performLogout() {
        // Clears shared preferences, Realm data and alarms, and cancels all WorkManager work,
        // including the jobs scheduled in onCreate. Then the landing screen starts, and
        // finishAffinity closes this activity together with those below it in the task.
        clearSPOnLogout()
        clearAllRealmData()
        clearAlarms()
        WorkManager.getInstance().cancelAllWork()
        val intent = Intent(this, LandingActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finishAffinity()
    }

    internal fun showLoader(msg: String) {
        // Any previous loader is closed first, so at most one loader is tracked at a time.
        loadingDialog?.also { closeDialog(it) }
        loadingDialog = openLoadingDialog(msg, false, null)
    }

    internal fun publishProgress(progressMsg: String) {
        // Progress text is only updated when the tracked dialog is a LoadingDialog.
        loadingDialog?.also {
            if (it is LoadingDialog)
                it.updateProgressText(progressMsg)
        }
    }

    /**
     * The yes and no labels default to strings from the language context. Both click handlers are
     * required, and they are wrapped in ShowDialogCallback.
     */
    internal fun showDialog(msg: String,
                            title: String,
                            positiveText: String = UVPApp.appContext.languageContext.getString(R.string.yes),
                            negativeText: String = UVPApp.appContext.languageContext.getString(R.string.no),
                            onPositiveClick: () -> Unit,
                            onNegativeClick: () -> Unit) {
        openErrorDialog(title, msg, positiveText, negativeText, ShowDialogCallback(onPositiveClick, onNegativeClick))
    }

    /**
     * Fills sync_progress_msg with the done count first and the total second. For example, 3 and
     * 10 fill its two placeholders in that order.
     */
    internal fun getSyncLoadingDialogMsg(doneCount: Int, totalCount: Int) =
        getString(R.string.sync_progress_msg, doneCount, totalCount)

    override fun onTrendsPressed() {
        startActivity<TrendsActivity>()
    }

    override fun onAboutPressed() {
        startActivity<AboutActivity>()
    }

    override fun onShowProtectionProducts() {
        // The result code is not checked. onActivityResult rereads the stored product id whenever
        // this request code returns.
        startActivityForResult(AnkoInternals.createIntent(
                this,
                ProtectionProductsActivity::class.java,
                emptyArray()
        ), ProtectionProductsActivity.RC_SELECT_SUNSCREEN_PRODUCT)
    }

    /**
     * Always true for this screen.
     */
    override fun canShowFullScreenNotification(): Boolean = true

    override fun onDailyProductSelection(product: ConditionalDailyProduct, position: Int) {
        // The position is stored before the tab switches, so the skin advice fragment can find it.
        // If that tab is already selected, selectTab returns early, but the position is still set.
        skinAdviceFragment.dailyAdviceProductPosition = position
        selectTab(findViewById<View>(R.id.skin_advice_tab))
    }

    override fun openLanguageScreen() {
        // Passes the stored country so the language screen can work from it.
        startActivity(LocaleSelectionActivity.getIntent(this, getSelectedCountry()))
    }

    override fun onShowMonthlyRecommendations() {
        // Opens the skin advice tab without touching dailyAdviceProductPosition.
        selectTab(findViewById<View>(R.id.skin_advice_tab))
    }
}
