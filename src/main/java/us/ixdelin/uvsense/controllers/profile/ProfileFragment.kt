/*
 * Shows the signed-in or guest user's profile as a column of cards: name and photo, skin details,
 * sensors with their scan counts, notification switches, temperature unit, country and language,
 * NFC reader location, and a debug-only data export. onViewCreated fills the cards (setupView),
 * wires the touch and click handlers (setListeners), then starts RenderFinishedTask off the main
 * thread. Every navigation leaves through Callback with a request code; the host hands that code
 * back to updateDetails, which reloads the user and rebuilds only the matching card. Photos follow
 * picker dialog → gallery or camera → onActivityResult → onImageReceive, which marks the user as
 * having a profile image and saves it. The host must implement Callback and extend
 * LocationPermissionBaseActivity, or onAttach throws.
 */
package us.ixdelin.uvsense.controllers.profile

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputFilter
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.vicpin.krealmextensions.queryAll
import java.io.File
import java.io.IOException
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_profile.*
import kotlinx.android.synthetic.main.fragment_profile.view.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.textColorResource
import retrofit2.Call
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.analytics.Action
import us.ixdelin.uvsense.analytics.Category
import us.ixdelin.uvsense.analytics.tagEvent
import us.ixdelin.uvsense.apis.demandwareApi.Customer
import us.ixdelin.uvsense.controllers.bases.BaseDialog
import us.ixdelin.uvsense.controllers.bases.DialogFragmentClose
import us.ixdelin.uvsense.controllers.bases.HomeBaseFragment
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.controllers.camera.CameraActivity
import us.ixdelin.uvsense.controllers.onboarding.SkinConcernsFragment
import us.ixdelin.uvsense.controllers.onboarding.SkinToneFragment
import us.ixdelin.uvsense.extensions.capitalizeFirstLetterOfEachWord
import us.ixdelin.uvsense.extensions.hideKeyboard
import us.ixdelin.uvsense.extensions.isEmpty
import us.ixdelin.uvsense.extensions.lastUsedString
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.models.Sensor
import us.ixdelin.uvsense.models.UVSensorLocation
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.Do
import us.ixdelin.uvsense.utils.LocaleManager
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.NfcLocation
import us.ixdelin.uvsense.utils.getNFCReaderPosition
import us.ixdelin.uvsense.utils.getRotationFromCamera
import us.ixdelin.uvsense.utils.isDebugBuild
import us.ixdelin.uvsense.utils.isTempUnitFahrenheit
import us.ixdelin.uvsense.utils.rotate
import us.ixdelin.uvsense.utils.saveEnvT1Notification
import us.ixdelin.uvsense.utils.saveEnvT2Notification
import us.ixdelin.uvsense.utils.saveEnvT3Notification
import us.ixdelin.uvsense.utils.saveRecurringScanNotification
import us.ixdelin.uvsense.utils.saveSunscreenNotification
import us.ixdelin.uvsense.utils.getSelectedCountry
import us.ixdelin.uvsense.utils.getSelectedLanguage
import us.ixdelin.uvsense.utils.getSelectedScript
import us.ixdelin.uvsense.utils.getThisDevice
import us.ixdelin.uvsense.utils.getUserEmail
import us.ixdelin.uvsense.viewHelpers.NotificationSettings
import us.ixdelin.uvsense.viewHelpers.NotificationSettingsAdapter
import us.ixdelin.uvsense.viewHelpers.ProfileDetails
import us.ixdelin.uvsense.viewHelpers.ProfileDetailsAdapter
import us.ixdelin.uvsense.viewHelpers.RequestPermissionHelperDialogs
import us.ixdelin.uvsense.viewHelpers.SensorAdapter
import us.ixdelin.uvsense.viewHelpers.SensorDetails
import us.ixdelin.uvsense.views.ImagePickerDialog

class ProfileFragment : HomeBaseFragment() {

    /**
     * The host activity implements this, and every exit from the screen goes through it. The edit
     * and location screens get a request code that the host later passes back to updateDetails.
     */
    interface Callback {
        fun logout()
        fun openCountryChangeWarningDialog()
        fun openLanguageScreen()
        fun openLoginScreen()
        fun openSignupScreen()
        fun openSettings()
        fun openEditScreen(fragmentName: String, requestCode: Int)
        fun openSensorEditScreen(sensorTagId: String, sensorName: String, sensorLocation: String, requestCode: Int)
        fun openSensorLocationScreen(nfcPosition: Int, brandModelName: String, requestCode: Int)
        fun openSensorLocationFinderScreen(requestCode: Int)
        fun saveProfileImage(bitmap: Bitmap, fileName: String)
        fun onTrendsPressed()
        fun onAboutPressed()
    }

    /**
     * Set in onAttach and cleared in onDetach. Every use goes through ?., so a click that arrives
     * after detach does nothing.
     */
    internal var callback: Callback? = null
    /**
     * The same object as the host activity, kept as LocationPermissionBaseActivity so the image
     * picker dialog can be opened through it.
     */
    private var container: LocationPermissionBaseActivity? = null
    /**
     * Loaded once when the fragment is built, from the stored email. refreshUser and updateDetails
     * replace it; saveUser and onImageReceive change fields on it and then persist it with
     * User.save.
     */
    internal var user: User = User.findWith(getUserEmail())
    internal var updateCall: Call<Customer>? = null
    /**
     * Only one loader is tracked at a time. showLoader closes the one held here before opening a
     * new one, and hideLoader closes it only while it is still added.
     */
    private var loadingDialog: BaseDialog? = null
    /**
     * A one-shot flag. When set, showErrorDialog skips the next error dialog and clears the flag,
     * so exactly one error is swallowed.
     */
    internal var userCanceledRequest = false
    /**
     * Set just before the share chooser starts. onResume reads it to clear the exported files
     * once, after the user comes back.
     */
    private var wasSharingFile = false
    /**
     * Null means the position was never calibrated and the device model gives no default. The NFC
     * card then shows "not calibrated" and opens the finder screen.
     */
    private var readerPosition: NfcLocation? = null
    /**
     * These hold the reader label's styling from the layout, captured on the first
     * setupNFCReaderLocation call. A null colour list means nothing has been captured yet. They
     * let a calibrated position undo the smaller grey "not calibrated" style.
     */
    private var nfcLocDefaultTextSize = 0f
    private var nfcLocDefaultTextColors: ColorStateList? = null

    /**
     * Created with the fragment and attached to the card lists in setupView. setSkinData and
     * setSensorData only replace their items, so they need the adapters already attached.
     */
    private var skinTypeAdapter: ProfileDetailsAdapter = ProfileDetailsAdapter()
    private var sensorAdapter: SensorAdapter = SensorAdapter()


    companion object {
        fun newInstance() = ProfileFragment()

        // Codes 1 to 6 go out through Callback and come back to updateDetails, which picks the
        // card to rebuild by them. Codes from 1010 up are used only for this fragment's own
        // permission and activity results.
        private const val RC_PERSONAL_CARD = 1
        private const val RC_SKIN_CARD = 2
        private const val RC_SUNSCREEN_CARD = 3
        private const val RC_SENSOR_CARD = 4
        private const val RC_SENSOR_LOCATION_CARD = 5
        private const val RC_LOCALE_CODE = 6
        private const val RC_WRITE_EXTERNAL_STORAGE_PERMISSION_SAVE_IMAGE = 1010

        /**
         * Request code for the camera permission.
         */
        private const val RC_CAMERA_PERMISSION = 1011

        /**
         * Request code for choosing image from gallery.
         */
        private const val RC_CHOOSE_FROM_GALLERY = 1101

        /**
         * Request code for clicking the image from the camera.
         */
        private const val RC_CLICK_IMAGE = 1102
    }


    /**
     * Uses the concrete class name as the tag, e.g.
     * "us.ixdelin.uvsense.controllers.profile.ProfileFragment".
     */
    override val tagText: String
        get() {
            return this.javaClass.name
        }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The order matters: the cards must be filled before the listeners read their views, and
        // the render task runs only after both are done.
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setListeners()
        doAsync(task = RenderFinishedTask(this))
    }

    override fun onResume() {
        super.onResume()
        // The share chooser sends the fragment to the background, so the first resume after a
        // share starts the delayed cleanup. Clearing the flag first makes the cleanup run once per
        // share.
        if (wasSharingFile) {
            wasSharingFile = false
            // The exported files sit in the cache folder; they go once the share has had time to read them.
            Do.after(5000L) {
                Log.e("ProfileFragment", "Sharing finished")
                ClearCacheAction()
            }
        }
        // The user may have changed the system notification setting while away. The switches are
        // recomputed on every resume and redrawn.
        updateNotificationStatus()
        card_notification_preference.rv_card_details_list.adapter?.notifyDataSetChanged()
    }


    fun refreshUser() {
        // Reloads the stored user for the current email. It does not redraw any view; callers such
        // as updateDetails must refresh the cards afterwards.
        user = User.findWith(getUserEmail())
    }


    /**
     * setupDebugCards runs first because it changes the NFC card's constraints before anything is
     * laid out. The lists get their adapters before setSkinData and setSensorData fill them.
     * updateNotificationStatus runs before the notification adapter is attached, so the adapter
     * reads current values.
     */
    private fun setupView() {
        setupDebugCards()
        // This also runs before the adapters are attached. Its notifyDataSetChanged calls find
        // null adapters and do nothing; only the headings take effect here.
        setTextsDynamically()
        setValuesForGuest()

        (card_skin_details.findViewById<View>(R.id.tv_card_heading) as TextView).text =
                UVPApp.appContext.languageContext.getString(R.string.skin_details)
        (card_skin_details.findViewById<View>(R.id.rv_card_details_list) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = skinTypeAdapter
            isNestedScrollingEnabled = false
        }
        setSkinData()

        card_my_sensors_details.tv_card_heading.text =
                UVPApp.appContext.languageContext.getString(R.string.my_sensors)

        card_my_sensors_details.rv_card_details_list.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = sensorAdapter
            isNestedScrollingEnabled = false
        }
        setSensorData()

        updateNotificationStatus()
        card_notification_preference.tv_card_heading.text =
                UVPApp.appContext.languageContext.getString(R.string.notification_preferences)
        card_notification_preference.rv_card_details_list.apply {
            layoutManager = LinearLayoutManager(context)
            // A tap toggles the group, clears its stored notifications and saves the choice; the
            // system-wide switch can't be changed in the app, so it opens settings instead.
            adapter = NotificationSettingsAdapter(NotificationSettingChangeHandler(this, this@ProfileFragment))
            isNestedScrollingEnabled = false
        }

        setupOtherPreferencesCard()

        setupNFCReaderLocation()

        // Depends on updateNotificationStatus just above having copied the system setting into
        // ALLOW_NOTIFICATION.
        doAsync {
            // Scheduled notifications are useless while the system blocks them
            if (!NotificationSettings.ALLOW_NOTIFICATION.isEnabled) {
                deleteAllNotifications()
            }
        }
    }

    /**
     * Every string comes from languageContext rather than the fragment's resources, so the
     * language chosen in the app applies. resetAllTexts calls this again to relabel the screen
     * after a language change, without rebuilding the lists.
     */
    private fun setTextsDynamically() {
        val langContext = UVPApp.appContext.languageContext

        card_skin_details.tv_card_heading.text =
                langContext.getString(R.string.skin_details)
        card_skin_details.rv_card_details_list.adapter?.notifyDataSetChanged()
        card_my_sensors_details.tv_card_heading.text =
                langContext.getString(R.string.my_sensors)
        card_my_sensors_details.rv_card_details_list.adapter?.notifyDataSetChanged()
        card_notification_preference.tv_card_heading.text =
                langContext.getString(R.string.notification_preferences)
        card_notification_preference.rv_card_details_list.adapter?.notifyDataSetChanged()
        tv_temp_header.text =
                langContext.getString(R.string.temp_unit)
        tv_temp_toggle_desc.text =
                langContext.getString(R.string.temp_toggle_info)
        tv_fahrenheit.text =
                langContext.getString(R.string.fahrenheit)
        tv_celsius.text =
                langContext.getString(R.string.celsius)
        tv_locale_header.text =
                langContext.getString(R.string.country_language)
        setSelectedLocale(getSelectedCountry(), getSelectedLanguage(), getSelectedScript())
        tv_nfc_reader_heading.text =
                langContext.getString(R.string.nfc_reader_location)
        // On the first call from setupView, readerPosition is still null, so this shows "not
        // calibrated" until setupNFCReaderLocation fills in the real position.
        tv_nfc_reader_loc.text =
                readerPosition?.getValue() ?: langContext.getString(R.string.not_calibrated)
        tv_export_data.text =
                langContext.getString(R.string.export_data)
        tv_export_data_desc.text =
                langContext.getString(R.string.export_data_desc)

        // The country, language and about cards are reached with safe calls, so their labels are
        // skipped if those views are absent.
        card_country?.tv_locale_header?.text =
                langContext.getString(R.string.country)
        card_language?.tv_locale_header?.text =
                langContext.getString(R.string.language)
        card_about?.card_about_label?.text =
                langContext.getString(R.string.about_app)
        tv_login.text = langContext.getString(R.string.login)
        tv_signup.text = langContext.getString(R.string.sign_up)
        tv_logout.text = langContext.getString(R.string.logout)
    }

    private fun setupOtherPreferencesCard() {
        // Reads the stored unit and stored locale, so the card shows the saved choices rather than
        // defaults.
        toggleCelsiusFahrenheitButton(isTempUnitFahrenheit())
        setSelectedLocale(getSelectedCountry(), getSelectedLanguage(), getSelectedScript())
    }

    /**
     * Puts the chosen unit in black and the other in grey. Only the colours change here; the
     * stored unit is written by the click tasks in setListeners.
     */
    private fun toggleCelsiusFahrenheitButton(isFahrenheit: Boolean) {
        if (isFahrenheit) {
            tv_fahrenheit.textColorResource = android.R.color.black
            tv_celsius.textColorResource = R.color.grey_888888
        } else {
            tv_fahrenheit.textColorResource = R.color.grey_888888
            tv_celsius.textColorResource = android.R.color.black
        }
    }

    /**
     * Looks up the country by code in LocaleManager.countryList, then looks for a language with
     * the same code and script. If either lookup fails, it returns before touching any view, so
     * the card keeps its previous text.
     */
    private fun setSelectedLocale(selectedCountryCode: String, selectedLanguageCode: String,
            selectedScript: String) {
        val countryLabel = LocaleManager.countryList.firstOrNull {
            it.code == selectedCountryCode
        }?.nameKey ?: return
        val languageLabel = LocaleManager.countryList.firstOrNull {
            it.code == selectedCountryCode
        }?.languageList?.firstOrNull {
            it.code == selectedLanguageCode
                    && it.script == selectedScript
        }?.nameKey ?: return

        card_country?.tv_selected_locale?.text =
                UVPApp.appContext.languageContext.getString(countryLabel).capitalizeFirstLetterOfEachWord()

        // A country with two or more languages shows the language card, e.g. one offering two
        // languages. A country with one language hides it, since there is nothing to pick. A
        // country with no language list counts as 0 and hides it too.
        if ((LocaleManager.countryList.firstOrNull { it.code == selectedCountryCode }?.languageList?.size
                        ?: 0) > 1) {
            // The card fades from alpha 0 to 1 with duration 0, so it appears at once; the
            // animator only sets the final alpha.
            card_language?.apply {
                visibility = View.VISIBLE
                alpha = 0f
            }?.let {
                ObjectAnimator.ofFloat(it, View.ALPHA, 1f)
                        .setDuration(0L)
                        .start()
            }
            card_language?.tv_selected_locale?.text =
                    UVPApp.appContext.languageContext.getString(languageLabel).capitalizeFirstLetterOfEachWord()
        } else {
            // The zero-length fade sets alpha to 0. Its end listener then sets GONE, so the card
            // stops taking space after the animation finishes.
            card_language?.let { languageCard ->
                ObjectAnimator.ofFloat(languageCard, View.ALPHA, 0f).apply {
                    duration = 0L
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            languageCard.visibility = View.GONE
                        }
                    })
                    start()
                }
            }
        }
    }

    private fun setupDebugCards() {
        // In debug builds, the NFC card is released from the parent's bottom so the debug cards
        // can show below it. In release builds it is pinned to the bottom again. requestLayout
        // applies the changed constraint.
        val layoutParam = card_nfc_location.layoutParams as ConstraintLayout.LayoutParams
        if (isDebugBuild()) {
            debug_cards.visibility = View.VISIBLE
            layoutParam.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
        } else {
            debug_cards.visibility = View.GONE
            layoutParam.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }
        card_nfc_location.requestLayout()
    }

    /**
     * Despite its name, this runs for every user. It loads the photo from the app's external
     * pictures folder under getProfileImageName, fills the name, and shows login and sign-up
     * buttons for a guest or a logout button otherwise.
     */
    fun setValuesForGuest() {
        if (user.isProfileImageSet) {
            val file = File(activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES), getProfileImageName())
            iv_profile_image.setImageURI(Uri.fromFile(file))
            iv_add_profile_image.setImageResource(R.drawable.ic_edit)
        }
        et_user_name.setText(getDisplayUserName())
        // The name field can't take focus until it is touched; the touch listener in setListeners
        // turns focus back on.
        et_user_name.isFocusable = false
        // A guest may log in or sign up; a signed-in user may log out.
        val isGuest = User.isGuestUserLoggedIn()
        tv_login.visibility = if (isGuest) View.VISIBLE else View.GONE
        tv_signup.visibility = if (isGuest) View.VISIBLE else View.GONE
        tv_logout.visibility = if (isGuest) View.GONE else View.VISIBLE
    }

    /**
     * Each call passes null to the matching save function, clearing that stored notification. All
     * five types are cleared here, the three environmental ones in the next method, and the
     * recurring scan in the one after.
     */
    internal fun deleteAllNotifications() {
        saveEnvT1Notification(null)
        saveEnvT2Notification(null)
        saveEnvT3Notification(null)
        saveSunscreenNotification(null)
        saveRecurringScanNotification(null)
    }

    internal fun deleteEnvironmentalNotifications() {
        saveEnvT1Notification(null)
        saveEnvT2Notification(null)
        saveEnvT3Notification(null)
    }

    internal fun deleteRecurringNotifications() {
        saveRecurringScanNotification(null)
    }

    /**
     * ALLOW_NOTIFICATION mirrors the system-wide setting, while the other two come from the user
     * record. context!! needs the fragment to be attached.
     */
    private fun updateNotificationStatus() {
        val isEnabled = NotificationManagerCompat.from(context!!).areNotificationsEnabled()
        NotificationSettings.ALLOW_NOTIFICATION.isEnabled = isEnabled
        NotificationSettings.ENVIRONMENTAL.isEnabled = user.isEnvironmentalNotificationEnabled
        NotificationSettings.RECURRING.isEnabled = user.isRecurringNotificationEnabled
    }

    private fun setupNFCReaderLocation() {
        // The position is resolved in this order: the saved calibration id, then the device's
        // built-in position for a top model, else null. An id that matches no NfcLocation entry
        // also gives null.
        readerPosition = NfcLocation.values().firstOrNull { it.id == getNFCReaderPosition() }
        // Top models have a known reader position that can be used without calibration
        if (readerPosition == null && getThisDevice().isTopModel()) {
            val devicePosition = getThisDevice().getNfcPosition()
            readerPosition = NfcLocation.values().firstOrNull { it.id == devicePosition }
        }

        // Captured only on the first call, while the label still has its layout styling. Later
        // calls would otherwise capture the grey "not calibrated" style.
        if (nfcLocDefaultTextColors == null) {
            nfcLocDefaultTextSize = tv_nfc_reader_loc.textSize
            nfcLocDefaultTextColors = tv_nfc_reader_loc.textColors
        }

        if (readerPosition != null) {
            tv_nfc_reader_loc.text = readerPosition!!.getValue()
            // The size is restored in pixels because textSize returns pixels. The 14f below goes
            // through the default setter, which treats it as sp.
            tv_nfc_reader_loc.setTextSize(TypedValue.COMPLEX_UNIT_PX, nfcLocDefaultTextSize)
            tv_nfc_reader_loc.setTextColor(nfcLocDefaultTextColors)
            with(iv_nfc_pos_image) {
                imageResource = readerPosition!!.resourceId
                visibility = View.VISIBLE
            }
            // The listener reads readerPosition when clicked, so it must stay non-null for as long
            // as this listener is set. Every call replaces the listener to match the current
            // branch.
            location_wrapper.setOnClickListener {
                callback?.openSensorLocationScreen(readerPosition!!.id,
                        getThisDevice().getBrandModelCombinedName(), RC_SENSOR_LOCATION_CARD)
            }
        } else {
            tv_nfc_reader_loc.text = UVPApp.appContext.languageContext.getString(R.string.not_calibrated)
            tv_nfc_reader_loc.textSize = 14f
            tv_nfc_reader_loc.textColorResource = R.color.grey_text3
            iv_nfc_pos_image.visibility = View.GONE
            location_wrapper.setOnClickListener {
                callback?.openSensorLocationFinderScreen(RC_SENSOR_LOCATION_CARD)
            }
        }
    }

    /**
     * With an empty last name there is no trailing space. E.g. "Ann" with "Lee" gives "Ann Lee",
     * and "Ann" with "" gives "Ann".
     */
    private fun getDisplayUserName(): String {
        return if (user.lastName.isEmpty()) user.firstName
        else user.firstName + " " + user.lastName
    }

    /**
     * Hides the whole card when no sensor is stored. Otherwise each sensor gets a row with its
     * reading count and the date of its latest reading. A sensor with no readings keeps the count
     * 0 and the "not used yet" text.
     */
    fun setSensorData() {
        val cachedSensors = Sensor().queryAll()
        if (cachedSensors.isEmpty()) {
            card_my_sensors_details.visibility = View.GONE
            return
        } else {
            card_my_sensors_details.visibility = View.VISIBLE
        }

        val readings = arrayListOf<ReadingPair>().apply {
            addAll(ReadingPair().queryAll())
        }
        // Reading pairs are grouped by the tag id of their initial reading. Pairs without an
        // initial reading land under a null key, which matches no sensor.
        val readingMap = readings.groupBy { it.initialReading?.tagId }

        Log.e("ProfileFragment", readingMap.toString())

        val sensorList = arrayListOf<SensorDetails>()

        cachedSensors.forEach { sensor ->

            val sensorLocation = UVSensorLocation.fromLocationKey(sensor.location)

            val sensorDetails = SensorDetails(sensor.sensorName, sensorLocation.location,
                    0, UVPApp.appContext.languageContext.getString(R.string.not_used_yet)
            ) {
                // Each row captures its own sensor, so a tap opens the editor for that row's tag,
                // name and location key. RC_SENSOR_CARD makes updateDetails rebuild this list when
                // the editor returns.
                callback?.openSensorEditScreen(sensor.tagId, sensor.sensorName, sensorLocation.locationKey, RC_SENSOR_CARD)
            }

            // E.g. three pairs under this sensor's tag give sensorScanNum 3, and lastUsed is built
            // from the greatest date among them. A null latest date gives an empty string.
            if (readingMap.containsKey(sensor.tagId)) {
                readingMap[sensor.tagId]!!.also { list ->
                    sensorDetails.sensorScanNum = list.count()
                    sensorDetails.lastUsed = list.maxByOrNull { scan -> scan.date }?.date?.lastUsedString().orEmpty()
                }
            }

            sensorList.add(sensorDetails)
        }
        sensorAdapter.setItems(sensorList)
        card_my_sensors_details.tv_empty_list_placeholder.visibility = if (sensorList.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Builds two rows from the current user: skin tone and skin concern. Each row opens its edit
     * screen with RC_SKIN_CARD, so updateDetails calls this again after an edit.
     */
    fun setSkinData() {
        skinTypeAdapter.apply {
            setItems(
                    mutableListOf(
                            ProfileDetails(
                                    R.string.skin_tone,
                                    listOf(user._getSkinTone().valueResourceId),
                                    18f,
                                    R.color.colorPrimaryDark,
                                    if (user._getSkinTone().drawableResource == 0) emptyList()
                                    else listOf(resources.getDrawable(user._getSkinTone().drawableResource, null))
                            ) {
                                openEditScreen(SkinToneFragment::class.java.name, RC_SKIN_CARD)
                            },
                            ProfileDetails(
                                    R.string.skin_concerns,
                                    listOf(user._getSkinConcern().valueResourceId),
                                    if(user._getSkinConcern().id == 0) 14f else 18f,
                                    if(user._getSkinConcern().id == 0) R.color.grey_text3 else R.color.colorPrimaryDark,
                                    emptyList()
                            ) {
                                openEditScreen(SkinConcernsFragment::class.java.name, RC_SKIN_CARD)
                            }
                    )
            )
        }
    }

    private fun setListeners() {
        iv_add_profile_image.setOnClickListener {
            showPickImageDialog()
        }

        // A touch anywhere on the content while the name field has focus saves the name. It drops
        // the focus, hides the keyboard and consumes the down event; every other touch passes
        // through.
        sl_content_wrapper.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                if (et_user_name.isFocused) {
                    et_user_name.isFocusableInTouchMode = false
                    sl_content_wrapper.requestFocus()
                    saveUser()
                    hideKeyboard()
                    return@setOnTouchListener true
                }
            }
            false
        }
        // Touching the name field lets it take focus and open the keyboard. Returning false lets
        // the EditText still handle the touch, e.g. to place the cursor.
        et_user_name.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                et_user_name.isFocusableInTouchMode = true
                et_user_name.isFocusable = true
                et_user_name.requestFocus()
            }

            false
        }
        et_user_name.setOnClickListener {
            et_user_name.requestFocus()
        }

        // Done on the keyboard saves the same way as tapping outside. Returning false keeps the
        // IME's default handling as well.
        et_user_name.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Log.e("Profile Fragment", "Done pressed")
                et_user_name.isFocusableInTouchMode = false
                sl_content_wrapper.requestFocus()
                saveUser()
                hideKeyboard()
            }
            false
        }

        // Returning null keeps the typed text as is. Otherwise only letters and spaces are kept,
        // e.g. pasted "Jo-hn 2" becomes "John ". NoSpaceInputFilter then allows one space at most
        // (first and last name).
        et_user_name.filters = arrayOf(InputFilter { source, start, end, _, _, _ ->
            // Only letters and spaces are accepted in the name
            val filtered = source.subSequence(start, end).filter { it.isLetter() || it == ' ' }
            if (filtered.length == end - start) null else filtered
        }, NoSpaceInputFilter)

        if (isDebugBuild()) {
            // The export click is wired only in debug builds; in release the card stays hidden and
            // has no action.
            card_data_export.setOnClickListener {
                exportRealmDataAndShare()
            }
        }

        tv_celsius.setOnClickListener {
            // Tapping the unit that is already selected does nothing. Otherwise the colours switch
            // at once and the stored unit is changed off the main thread.
            if (isTempUnitFahrenheit()) {
                toggleCelsiusFahrenheitButton(false)
                doAsync(task = SetCelsiusAndClearCache)
            }
        }

        tv_fahrenheit.setOnClickListener {
            if (!isTempUnitFahrenheit()) {
                toggleCelsiusFahrenheitButton(true)
                doAsync(task = SetFahrenheitAndClearCache)
            }
        }

        // card_country is used without a safe call, unlike card_language, so this listener expects
        // the country card to be in the layout.
        card_country.setOnClickListener {
            callback?.openCountryChangeWarningDialog()
        }

        card_language?.setOnClickListener {
            callback?.openLanguageScreen()
        }

        card_trends.setOnClickListener {
            // Each card tap is tagged as a PROFILE/SELECT event before the host is told.
            tagEvent(Category.PROFILE, Action.SELECT, "trends")
            callback?.onTrendsPressed()
        }

        card_about.setOnClickListener {
            tagEvent(Category.PROFILE, Action.SELECT, "about")
            callback?.onAboutPressed()
        }

        tv_login.setOnClickListener { callback?.openLoginScreen() }
        tv_signup.setOnClickListener { callback?.openSignupScreen() }
        tv_logout.setOnClickListener { callback?.logout() }
    }

    /**
     * Opens a loader, then runs the export task off the main thread. The task receives this
     * fragment and is expected to end in fireShareIntent.
     */
    private fun exportRealmDataAndShare() {
        // Show loader
        // Cancelling the loader does nothing; the export goes on.
        showLoader(UVPApp.appContext.languageContext.getString(R.string.exporting_realm_db_msg), ExportRealmDataAndShareNoOp)

        doAsync(task = ExportRealmDataAndShareTask(this))
    }

    internal fun fireShareIntent(uris: ArrayList<Uri>) {
        // The export finishes asynchronously, so by then the fragment may be gone. The share is
        // dropped unless the fragment is added, not detached or removing, and its activity is
        // neither finishing nor destroyed.
        if ((activity?.takeIf {
                    isAdded && !isDetached && !isRemoving && !it.isFinishing
                }?.takeIf {
                    isAdded && !isDetached && !isRemoving && !it.isDestroyed
                }) == null) return
        val sharingIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        sharingIntent.type = "*/*"
        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "My Skin Track | UV REALM DB Export")
        // Set before the chooser starts, so the resume that follows the share finds it and clears
        // the exported cache.
        wasSharingFile = true
        startActivity(Intent.createChooser(sharingIntent, "Send email..."))
    }

    private fun saveUser() {
        // An empty field or a single space is not saved; the field goes back to the stored display
        // name.
        if (et_user_name.text == null || et_user_name.text!!.isEmpty() || et_user_name.text!!.toString() == " ") {
            et_user_name.setText("")
            et_user_name.setText(getDisplayUserName())
            return
        }

        val firstName = et_user_name.text.toString().split(" ")[0]
        val lastName = if (et_user_name.text.toString().contains(" ")) {
            et_user_name.text.toString().split(" ")[1]
        } else ""

        // The text is split on spaces: "Ann Lee" gives "Ann" and "Lee", "Ann" gives "Ann" and "",
        // and "Ann " gives "Ann" and "".
        user.firstName = et_user_name.text.toString().split(" ")[0]
        user.lastName = if (et_user_name.text.toString().contains(" ")) {
            et_user_name.text.toString().split(" ")[1]
        } else ""
        User.save(user)
    }

    private fun showPickImageDialog() {
        // The dialog takes two actions: the first opens the gallery, the second opens the camera.
        // The camera action first checks the CAMERA permission and asks for it if needed.
        container?.openDialog(ImagePickerDialog.newInstance(container as DialogFragmentClose,
                { chooseImageFromGallery() },
                {
                    val permissionStatus = ActivityCompat.checkSelfPermission(activity!!,
                            Manifest.permission.CAMERA)
                    if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                        requestCameraPermission()
                    } else {
                        clickImage()
                    }
                }
        ))
    }

    /**
     * Takes either a bitmap or a file uri, and does nothing if both are null. A uri is shown
     * directly from disk, while a bitmap is handed to the host to save under the profile image
     * name. Either way the user is marked as having a profile image and saved.
     */
    private fun onImageReceive(bitmap: Bitmap? = null, uri: Uri? = null) {
        if (bitmap == null && uri == null) return
        if (bitmap == null) {
            // The uri is the same file name every time. Clearing it first makes the ImageView load
            // the new contents rather than keep the old image.
            iv_profile_image.setImageURI(null)
            iv_profile_image.setImageURI(uri)
            user.isProfileImageSet = true
            User.save(user)
        } else {
            callback?.saveProfileImage(bitmap, getProfileImageName())

            iv_profile_image.setImageBitmap(bitmap)
            user.isProfileImageSet = true
            User.save(user)
        }
        iv_add_profile_image.setImageResource(R.drawable.ic_edit)
    }

    /**
     * Click profile image.
     */
    private fun clickImage() {
        // Passes the profile image name to CameraActivity. onActivityResult later reads the file
        // under that same name from the external pictures folder.
        startActivityForResult(activity!!.intentFor<CameraActivity>("image_name" to getProfileImageName()),
                RC_CLICK_IMAGE)
    }

    /**
     * Select from gallery.
     */
    private fun chooseImageFromGallery() {
        // Opens a picker over images in external media. The chosen content uri comes back in
        // onActivityResult under RC_CHOOSE_FROM_GALLERY.
        startActivityForResult(Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RC_CHOOSE_FROM_GALLERY)
    }

    private fun getProfileImageName(): String {
        // Gives one file per user id, e.g. _ID 42 gives "image_42.jpeg". A new photo therefore
        // replaces the old file.
        return "image_" + user._ID + ".jpeg"
    }

    private fun openEditScreen(fragmentName: String, requestCode: Int) {
        callback?.openEditScreen(fragmentName, requestCode)
    }

    /**
     * Reloads the user before any card is rebuilt, so the rebuilt card shows what the edit screen
     * stored. Codes that match no branch only reload the user.
     */
    fun updateDetails(requestCode: Int, data: Intent?) {
        user = User.findWith(getUserEmail())
        when (requestCode) {
            RC_SKIN_CARD -> {
                setSkinData()
            }
            RC_SENSOR_CARD -> {
                setSensorData()
            }
            RC_SENSOR_LOCATION_CARD -> {
                setupNFCReaderLocation()
                setSensorData()
            }
            RC_LOCALE_CODE -> {
                setSelectedLocale(getSelectedCountry(), getSelectedLanguage(), getSelectedScript())
            }
            8 -> {
                setSensorData()
            }
            999 -> {
                // refreshUser loads the same record again here. Then the header and both lists are
                // redrawn in full.
                refreshUser()
                setValuesForGuest()
                setSkinData()
                setSensorData()
            }
        }
    }

    /**
     * Requests the camera permission.
     * A rationale dialog is shown instead if the user has denied the permission before.
     */
    private fun requestCameraPermission() {
        // After an earlier denial the system suggests a rationale, so the helper dialog is shown
        // with the same request code instead of the system prompt.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            activity?.let {
                RequestPermissionHelperDialogs.showCameraPermissionRationalDialog(it,
                        RC_CAMERA_PERMISSION)
            }
        } else {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), RC_CAMERA_PERMISSION)
        }
    }

    /**
     * Closes any loader still open before opening a new one. By default, closing the loader runs
     * CancelUpdateAction with this fragment.
     */
    private fun showLoader(msg: String = "Updating...", onLoaderClose: () -> Unit = CancelUpdateAction(this)) {
        loadingDialog?.let { closeDialog(it) }
        loadingDialog = (activity as LocationPermissionBaseActivity).openLoadingDialog(msg, true, onLoaderClose)
    }

    internal fun hideLoader() {
        // The loader is closed only while the activity is not finishing and the dialog is still
        // added.
        activity?.takeIf { !it.isFinishing }?.let {
            if (loadingDialog != null && loadingDialog!!.isAdded) {
                closeDialog(loadingDialog!!)
            }
        }
    }

    /**
     * Opens an error dialog through the host activity with a single OK button, whose press runs
     * onPositiveButtonClick. It is skipped once if the user cancelled the request; see
     * userCanceledRequest.
     */
    private fun showErrorDialog(errorMsg: String, onPositiveButtonClick: () -> Unit, errorTitle: String = UVPApp.appContext.languageContext.getString(R.string.error_title)) {
        if (!userCanceledRequest) {
            (activity as LocationPermissionBaseActivity).openErrorDialog(
                    errorTitle,
                    errorMsg,
                    UVPApp.appContext.languageContext.getString(R.string.ok),
                    null,
                    ShowErrorDialogCallback(onPositiveButtonClick))
        } else {
            userCanceledRequest = false
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the camera code is handled. A grant opens the camera; a denial is handled in the
        // else branch.
        when (requestCode) {
        // If request is cancelled, the result arrays are empty.
            RC_CAMERA_PERMISSION -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    clickImage()
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    // permanently denied, navigate to app info screen
                    activity?.let {
                        RequestPermissionHelperDialogs.showCameraPermissionNeverAskAgainDialog(
                                it, null)
                    }
                }
                return
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request cancelled by user
        if (resultCode == Activity.RESULT_CANCELED) return

        when (requestCode) {
            RC_CHOOSE_FROM_GALLERY -> {
                if (data != null) {
                    val contentUri = data.data
                    try {
                        if (activity != null) {
                            // The full image is decoded from the picked uri and handed to the host
                            // to save. A read failure is only printed, and the photo stays
                            // unchanged.
                            onImageReceive(MediaStore.Images.Media.getBitmap(activity!!.contentResolver,
                                    contentUri))
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            RC_CLICK_IMAGE -> {
                val uri = Uri.fromFile(File(context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        getProfileImageName()))
                // The rotation is read from the camera file. A non-zero angle decodes and rotates
                // the bitmap, which then goes through the save path. Zero shows the file as it is.
                val rotationRequired = getRotationFromCamera(uri)
                if (rotationRequired != 0) {
                    Log.e("ProfileFragment", "Rotation required")
                    activity!!.let {
                        onImageReceive(rotate(MediaStore.Images.Media.getBitmap(it.contentResolver, uri),
                                rotationRequired))
                    }
                } else {
                    Log.e("ProfileFragment", "Rotation not required")
                    onImageReceive(uri = uri)
                }
            }
        }
    }

    /**
     * callback is assigned before container is checked. Each check throws a RuntimeException
     * naming the context if the host lacks that type.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        callback = if (context is Callback) {
            context
        } else {
            throw RuntimeException(context.toString()
                    + " must implement ProfileFragment.Callback")
        }
        container = if (context is LocationPermissionBaseActivity) {
            context
        } else {
            throw RuntimeException(context.toString()
                    + " must extend BaseActivity")
        }
    }

    /**
     * Drops both references to the host, so the ?. calls elsewhere become no-ops until the next
     * attach.
     */
    override fun onDetach() {
        super.onDetach()
        callback = null
        container = null
    }

    override fun resetAllTexts() {
        // Relabels the screen in the current language by re-running setTextsDynamically.
        setTextsDynamically()
    }

    override fun onBack(): Boolean {
        // Returns false for every back press; the fragment does no back handling of its own.
        return false
    }
}
