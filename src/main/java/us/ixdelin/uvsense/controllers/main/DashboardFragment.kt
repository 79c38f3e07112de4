/*
 * Fills the home tab from today's data. refresh loads the day off the UI thread. setupForToday
 * then fills the UV arc, air quality, pollen and humidity cards from LocationData's caches and
 * rebuilds the products, mode layout, reminder timer and alert cards. selectedMode decides which
 * section shows and whether the arc gets a sunscreen product to simulate. Two java.util.Timer
 * instances run beside the views, one for the PROTECTION fallback and one ticking the reminder
 * cards each second, and both stop with the view.
 */
package us.ixdelin.uvsense.controllers.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.fragment_dashboard.*
import org.jetbrains.anko.doAsync
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.BaseActivity
import us.ixdelin.uvsense.controllers.bases.HomeBaseFragment
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.extensions.addMinutes
import us.ixdelin.uvsense.locationHelper.LocationError
import us.ixdelin.uvsense.models.ConditionalDailyProduct
import us.ixdelin.uvsense.models.DayData
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.NotificationCategory
import us.ixdelin.uvsense.models.NotificationToShow
import us.ixdelin.uvsense.models.NotificationType
import us.ixdelin.uvsense.models.SunscreenProduct
import us.ixdelin.uvsense.models.SunscreenReminder
import us.ixdelin.uvsense.receivers.ApplySunscreenAlarmReceiver
import us.ixdelin.uvsense.utils.NOTIFICATION_TRIGGERED_BROADCAST
import us.ixdelin.uvsense.utils.getEnvT1Notification
import us.ixdelin.uvsense.utils.getEnvT2Notification
import us.ixdelin.uvsense.utils.getEnvT3Notification
import us.ixdelin.uvsense.utils.getRecurringScanNotification
import us.ixdelin.uvsense.utils.getSunscreenNotification
import us.ixdelin.uvsense.utils.getSunscreenReminder
import us.ixdelin.uvsense.utils.saveEnvT1Notification
import us.ixdelin.uvsense.utils.saveEnvT2Notification
import us.ixdelin.uvsense.utils.saveEnvT3Notification
import us.ixdelin.uvsense.utils.saveRecurringScanNotification
import us.ixdelin.uvsense.utils.saveSunscreenNotification
import us.ixdelin.uvsense.utils.saveSunscreenReminder
import us.ixdelin.uvsense.utils.setAlarm
import us.ixdelin.uvsense.viewHelpers.SkinAdviceDailyProductAdapter
import us.ixdelin.uvsense.views.InfoCardView
import us.ixdelin.uvsense.views.SunscreenReminderDialog
import us.ixdelin.uvsense.views.SunscreenTimerCardView
import us.ixdelin.uvsense.views.UvArcViewClickListener

/**
 * The home tab: today's UV dose, the current conditions and alert cards, the sunscreen reminder
 * timer and today's products. EXPOSURE shows the dose as measured; PROTECTION simulates it with the
 * chosen sunscreen and falls back to EXPOSURE after TOGGLE_DELAY_MS.
 */
class DashboardFragment : HomeBaseFragment(), UvArcViewClickListener {

    /**
     * Implemented by the host activity.
     */
    interface Callback {
        /**
         * Asked to open the sunscreen product picker.
         */
        fun onShowProtectionProducts()
        /**
         * position is the product's index in ConditionalDailyProduct.dailyProduct.
         */
        fun onDailyProductSelection(product: ConditionalDailyProduct, position: Int)
        fun onShowMonthlyRecommendations()
    }

    enum class Mode { PROTECTION, EXPOSURE }

    companion object {
        /**
         * 60 * 1000 ms, one minute.
         */
        private const val TOGGLE_DELAY_MS = 60 * 1000L
    }

    var selectedMode = Mode.EXPOSURE
    /** Set off the UI thread by DashboardFragmentSetupAsync before setupForToday runs. */
    var todayData: DayData? = null
    /** Null means the selected product (SunscreenProduct.getSelectedProduct()). */
    private var protectionProduct: SunscreenProduct? = null
    /**
     * Null when the host does not implement Callback; every use goes through ?., so those taps
     * then do nothing.
     */
    private var callback: Callback? = null
    /**
     * Pending fallback out of PROTECTION; null when none is scheduled.
     */
    private var toggleTimer: Timer? = null
    /**
     * Ticks the reminder cards and is replaced each time setupSunscreenTimer runs.
     */
    private var sunscreenTimer: Timer? = null

    override val tagText: String
        get() = javaClass.name

    /** Alerts are stored per category by NotificationHelper, which then sends this broadcast. */
    private val notificationReceiver = object : BroadcastReceiver() {
        // Redraws the alert cards from storage on every broadcast.
        override fun onReceive(context: Context, intent: Intent) = showAlertCards()
    }

    /**
     * Counts down to the next reapply time; cutOffTime is sunset, after which reminders stop.
     */
    class TimeDisplayDownTimerTask(val fragment: DashboardFragment, val cutOffTime: Long, val timerEndTime: Long,
                                   val intervalDuration: Int) : TimerTask() {
        /**
         * Runs on the Timer's own thread, so the view work is posted to the UI thread; no tick is
         * shown while the fragment has no activity.
         */
        override fun run() {
            fragment.activity?.runOnUiThread(DashboardFragmentDownTimerRunnable(this))
        }
    }

    /**
     * Counts the time since startTimeStamp.
     */
    class TimeDisplayUpTimerTask(val fragment: DashboardFragment, val startTimeStamp: Long) : TimerTask() {
        /**
         * Same hand-off to the UI thread as the down counter.
         */
        override fun run() {
            fragment.activity?.runOnUiThread(DashboardFragmentUpTimerRunnable(this))
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        callback = context as? Callback
        // Registered for the whole attachment, not just while the view exists; showAlertCards
        // returns early when its container can't be found.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(notificationReceiver,
                IntentFilter(NOTIFICATION_TRIGGERED_BROADCAST))
    }

    override fun onDetach() {
        // Unregistered before super.onDetach, while context is still available.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(notificationReceiver)
        super.onDetach()
        callback = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_dashboard, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        homeActivityInterface?.setupToolbar()
        rv_daily_products.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        setListeners()
        resetAllTexts()
        // Shows whatever is cached right away, before any new location arrives.
        refresh()
        // When a permission dialog opens, its outcome calls refreshLocation() through the host.
        if ((activity as? LocationPermissionBaseActivity)?.checkLocationPermission() != false)
            // Also runs when the host is not a LocationPermissionBaseActivity, because the null
            // result is != false.
            refreshLocation()
    }

    override fun onDestroyView() {
        // Both timers stop with the view, since their ticks update its views.
        cancelToggleTimer()
        sunscreenTimer?.cancel()
        super.onDestroyView()
    }

    private fun setListeners() {
        uv_exposure.uvArcViewClickListener = this
        tv_mode_exposure.setOnClickListener {
            // Picking a mode drops any pending fallback.
            cancelToggleTimer()
            selectedMode = Mode.EXPOSURE
            updateLayoutOnModeChange()
        }
        tv_mode_protection.setOnClickListener {
            cancelToggleTimer()
            selectedMode = Mode.PROTECTION
            updateLayoutOnModeChange()
            // The earlier fallback is cancelled first, so at most one is pending; the task runs
            // once, 60,000 ms after the tap.
            toggleTimer = Timer().apply { schedule(DashboardFragmentToggleTimerTask(this@DashboardFragment), TOGGLE_DELAY_MS) }
        }
        sunscreen_time_protection.setListener(DashboardFragmentSunscreenClickListener(this))
        sunscreen_time_exposure.setListener(DashboardFragmentSunscreenClickListener(this))
        tv_choose_product.setOnClickListener { callback?.onShowProtectionProducts() }
        tv_monthly_recommendations.setOnClickListener { callback?.onShowMonthlyRecommendations() }
        // Both cards open one description screen, told apart by the extra.
        card_aqi.setOnClickListener { openPollutantDescription(PollutantDescriptionActivity.POLLUTANT_BAQI) }
        card_pollen.setOnClickListener { openPollutantDescription(PollutantDescriptionActivity.POLLUTANT_POLLEN) }
    }

    private fun openPollutantDescription(pollutantName: String) {
        startActivity(Intent(context, PollutantDescriptionActivity::class.java)
                .putExtra(PollutantDescriptionActivity.EXTRA_POLLUTANT_NAME, pollutantName))
    }

    /**
     * Reloads today's data in the background, then setupForToday and renderFinished.
     */
    fun refresh() {
        doAsync(task = DashboardFragmentSetupAsync(this))
    }

    /**
     * Fetches location and its data; the API_DATA_RECEIVED broadcast then refreshes this view.
     */
    fun refreshLocation() {
        // Only the IP fallback error shows a dialog, and only while the fragment is added; other
        // errors pass silently.
        LocationData.refreshLocationCache(onFailure = { error ->
            if (error == LocationError.ERROR_LOCATION_USING_IP && isAdded) {
                val languageContext = UVPApp.appContext.languageContext
                (activity as? LocationPermissionBaseActivity)?.openErrorDialog(languageContext.getString(R.string.error_title),
                        languageContext.getString(R.string.unkonown_error_generic_msg), languageContext.getString(R.string.ok),
                        null, DashboardFragmentErrorDialogCallback())
            }
        })
    }

    /**
     * Re-runs refresh so the cards read the updated caches.
     */
    override fun refreshViewOnNewLocationData() {
        refresh()
    }

    fun setupForToday(dayData: DayData) {
        // Stored first, because updateLayoutOnModeChange reads todayData for the arc.
        todayData = dayData
        uv_exposure.showDate()
        uv_exposure.setWeatherConditions(LocationData.cachedCondtions)
        card_aqi.setAqiValue(LocationData.cachedPollutants?.aqi)
        card_pollen.setPollenData(LocationData.cachedPollen)
        card_humidity.setHumidity(LocationData.cachedCondtions)
        setupDailyProducts()
        updateLayoutOnModeChange()
        setupSunscreenTimer()
        showAlertCards()
    }

    /**
     * Shows the section of the selected mode.
     */
    fun toggleVisibility() {
        val isProtection = selectedMode == Mode.PROTECTION
        ll_protection_section.visibility = if (isProtection) View.VISIBLE else View.GONE
        ll_exposure_section.visibility = if (isProtection) View.GONE else View.VISIBLE
    }

    /**
     * Does nothing without a view, so setProtectionProduct may call it at any time.
     */
    fun updateLayoutOnModeChange() {
        if (view == null) return
        val isProtection = selectedMode == Mode.PROTECTION
        // The active mode's label is blue and the other grey.
        tv_mode_protection.setTextColor(resources.getColor(if (isProtection) R.color.highlight_blue else R.color.melange_grey, null))
        tv_mode_exposure.setTextColor(resources.getColor(if (isProtection) R.color.melange_grey else R.color.highlight_blue, null))
        uv_exposure.isUvExposureTab = !isProtection
        // In PROTECTION the arc gets a product to simulate, the one set here or else the selected
        // one; in EXPOSURE it gets null and shows the measured dose.
        uv_exposure.setUVExposureValue(todayData?.agtDayData,
                if (isProtection) protectionProduct ?: SunscreenProduct.getSelectedProduct() else null)
        sunscreen_time_protection.updateLayout(selectedMode)
        sunscreen_time_exposure.updateLayout(selectedMode)
        toggleVisibility()
    }

    /**
     * Does nothing when no fallback is pending.
     */
    fun cancelToggleTimer() {
        toggleTimer?.cancel()
        toggleTimer = null
    }

    fun setProtectionProduct(product: SunscreenProduct?) {
        // Redraws at once so the arc shows the new product.
        protectionProduct = product
        updateLayoutOnModeChange()
    }

    /**
     * No reminder: both cards offer to set one. A reminder counts down to its next reapply time; an
     * up counter (saved once sunset is reached) counts up on the exposure card.
     */
    fun setupSunscreenTimer() {
        // The old timer is cancelled first, so repeated calls never leave two tickers.
        sunscreenTimer?.cancel()
        sunscreenTimer = null
        // Returns when there is no view; the exposure card then comes from the same view.
        val protectionCard = view?.findViewById<SunscreenTimerCardView>(R.id.sunscreen_time_protection) ?: return
        val exposureCard = view!!.findViewById<SunscreenTimerCardView>(R.id.sunscreen_time_exposure)
        val languageContext = UVPApp.appContext.languageContext
        val customize = languageContext.getString(R.string.customize_sunscreen_reminder)
        val reminder = getSunscreenReminder()
        when {
            reminder == null -> {
                protectionCard.setLayout(false, customize, null)
                exposureCard.setLayout(false, customize, null)
            }
            // For an up counter only the exposure card runs, counting up from startTimeStamp.
            reminder.isUpCounter -> {
                protectionCard.setLayout(false, customize, null)
                exposureCard.setLayout(true, languageContext.getString(R.string.sunscreen_timer_running), null)
                // Delay 0 and period 1000 ms: the first tick is immediate, then one each second.
                sunscreenTimer = Timer().apply { schedule(TimeDisplayUpTimerTask(this@DashboardFragment, reminder.startTimeStamp), 0, 1000) }
            }
            else -> {
                val title = languageContext.getString(R.string.reapply_sunscreen_in)
                protectionCard.setLayout(true, title, null)
                exposureCard.setLayout(true, title, null)
                // For a down counter both cards count toward notificationTriggerTime, and sunset
                // and the interval are passed along to the task.
                sunscreenTimer = Timer().apply {
                    schedule(TimeDisplayDownTimerTask(this@DashboardFragment, reminder.sunsetTimeStamp,
                            reminder.notificationTriggerTime, reminder.reminderInterval), 0, 1000)
                }
            }
        }
    }

    /**
     * e.g. 3725 gives "01:02:05" and 125 gives "02:05".
     */
    fun getDisplayTimeFromTimeDifference(seconds: Long): String {
        // Hours are not capped at 24, so 90000 gives 25:00:00; Locale.US keeps the digits ASCII.
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        return if (hours > 0) String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds % 60)
        else String.format(Locale.US, "%02d:%02d", minutes, seconds % 60)
    }

    /**
     * The chosen interval starts now and repeats through ApplySunscreenAlarmReceiver until sunset.
     */
    fun openSetSunscreenReminderDialog() {
        val dialog = SunscreenReminderDialog()
        dialog.setCallBack(object : SunscreenReminderDialog.CallBack {
            override fun onPositiveBtnClicked(reminderIntervalMinutes: Int) {
                // The dialog is closed before the reminder is saved and the alarm set.
                closeDialog(dialog)
                val now = Date()
                // Saved before setupSunscreenTimer, which reads it back to build the cards.
                saveSunscreenReminder(SunscreenReminder(now.time, false, reminderIntervalMinutes))
                // The first alarm fires one interval from now: 120 minutes chosen at 10:00 gives
                // 12:00. The interval is also passed in minutes as a Long.
                setAlarm(now.addMinutes(reminderIntervalMinutes).time, ApplySunscreenAlarmReceiver::class.java,
                        reminderIntervalMinutes.toLong())
                setupSunscreenTimer()
            }

            override fun onNegativeBtnClicked() {
                closeDialog(dialog)
            }
        })
        (activity as? BaseActivity)?.openDialog(dialog)
    }

    private fun setupDailyProducts() {
        // One list backs both the adapter and indexOf, so the reported position matches the row.
        val products = ConditionalDailyProduct.dailyProduct
        // The second and third lambdas scroll one item back or forward.
        rv_daily_products.adapter = SkinAdviceDailyProductAdapter(products,
                { product -> callback?.onDailyProductSelection(product, products.indexOf(product)) },
                { position -> rv_daily_products?.smoothScrollToPosition(position - 1) },
                { position -> rv_daily_products?.smoothScrollToPosition(position + 1) })
        // An empty list hides the label as well.
        val visibility = if (products.isEmpty()) View.GONE else View.VISIBLE
        tv_daily_products_label.visibility = visibility
        rv_daily_products.visibility = visibility
    }

    /**
     * One card per stored alert; closing a card drops its alert.
     */
    private fun showAlertCards() {
        // Returns when the view, and with it the container, is gone.
        val container = ll_notifications ?: return
        // Cleared first so repeated calls from the broadcast, setupForToday and resetAllTexts
        // don't stack duplicate cards.
        container.removeAllViews()
        listOf(NotificationCategory.ENVIRONMENTAL_ALERT_T1 to getEnvT1Notification(),
                NotificationCategory.ENVIRONMENTAL_ALERT_T2 to getEnvT2Notification(),
                NotificationCategory.ENVIRONMENTAL_ALERT_T3 to getEnvT3Notification(),
                NotificationCategory.SUNSCREEN_REMINDER to getSunscreenNotification(),
                NotificationCategory.RECURRING_SCAN to getRecurringScanNotification()).forEach { (category, toShow) ->
            // Ids repeat across categories, so the category picks the type.
            val type = NotificationType.values().firstOrNull { it.id == toShow?.notificationId && it.category == category }
            // A null alert, or one whose id matches no type in its category, gets no card.
            if (toShow != null && type != null) {
                val card = InfoCardView(context!!, category)
                container.addView(card)
                card.setup(R.color.colorPrimary, R.drawable.ic_uvsense_logo_small, getAlertMessage(type, toShow), container,
                        view!!, nsv_dashboard, onClose = { clearAlert(category) })
            }
        }
    }

    private fun getAlertMessage(type: NotificationType, toShow: NotificationToShow): String {
        // msgIndex picks the message variant and must lie within that type's list.
        val msg = type.getNotificationMsgList()[toShow.msgIndex]
        // Stored values fill the format specifiers in order: values ["8"] in "UV index %s" give
        // "UV index 8".
        return if (toShow.dynamicValueList.isEmpty()) msg else String.format(msg, *toShow.dynamicValueList.toTypedArray())
    }

    /**
     * Saving null drops the alert, so the next redraw leaves it out; the else branch ignores any
     * category not shown here.
     */
    private fun clearAlert(category: NotificationCategory) {
        when (category) {
            NotificationCategory.ENVIRONMENTAL_ALERT_T1 -> saveEnvT1Notification(null)
            NotificationCategory.ENVIRONMENTAL_ALERT_T2 -> saveEnvT2Notification(null)
            NotificationCategory.ENVIRONMENTAL_ALERT_T3 -> saveEnvT3Notification(null)
            NotificationCategory.SUNSCREEN_REMINDER -> saveSunscreenNotification(null)
            NotificationCategory.RECURRING_SCAN -> saveRecurringScanNotification(null)
            else -> Unit
        }
    }

    /**
     * All three arcs open the same detail screen.
     */
    override fun uvExposureArcClicked() = openUvExposureDetail()

    override fun uvaArcClicked() = openUvExposureDetail()

    override fun uvbArcClicked() = openUvExposureDetail()

    private fun openUvExposureDetail() {
        startActivity(Intent(context, UVExposureDetailActivity::class.java))
    }

    /**
     * Called by HomeActivity before this fragment has a view, so it returns when there is none.
     */
    override fun resetAllTexts() {
        if (view == null) return
        val languageContext = UVPApp.appContext.languageContext
        tv_mode_exposure.text = languageContext.getString(R.string.uv_exposure)
        tv_mode_protection.text = languageContext.getString(R.string.sunscreen)
        tv_choose_product.text = languageContext.getString(R.string.choose_sunscreen)
        tv_daily_products_label.text = languageContext.getString(R.string.recommended_products)
        tv_monthly_recommendations.text = languageContext.getString(R.string.monthly_recommendations)
        uv_exposure.resetAllTexts()
        card_aqi.resetAllTexts()
        card_pollen.resetAllTexts()
        // The timer and alert cards take their texts when they are built, so they are rebuilt
        // here.
        setupSunscreenTimer()
        showAlertCards()
    }

    /**
     * Back is never consumed here, so the host handles it.
     */
    override fun onBack(): Boolean = false
}
