/*
 * Opens one profile-editing step named by an intent extra and handles that step's confirm callback
 * by writing the new value onto the locally stored user and closing with RESULT_OK. The user is
 * loaded once in onCreate from the stored email, and every callback changes that same instance
 * before calling User.save. Most callbacks also flag the change for the next sync. Skin tone and
 * skin concern changes also clear one saved environmental notification, delete stored
 * notifications of that alert category and re-run the notification check before finishing. The
 * loader and error helpers share userCanceledRequest, so one error that follows a user cancel is
 * not shown.
 */
package us.ixdelin.uvsense.controllers.profile

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.vicpin.krealmextensions.delete
import kotlinx.android.synthetic.main.activity_edit_profile.*
import retrofit2.Call
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.apis.demandwareApi.Customer
import us.ixdelin.uvsense.controllers.bases.BaseDialog
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.controllers.main.SkinAdviceFragment
import us.ixdelin.uvsense.controllers.onboarding.BirthdayFragment
import us.ixdelin.uvsense.controllers.onboarding.GenderFragment
import us.ixdelin.uvsense.controllers.onboarding.SkinConcernsFragment
import us.ixdelin.uvsense.controllers.onboarding.SkinToneFragment
import us.ixdelin.uvsense.controllers.onboarding.SkinTypeFragment
import us.ixdelin.uvsense.controllers.onboarding.SunscreenSpfFragment
import us.ixdelin.uvsense.controllers.onboarding.SunscreenTypeFragment
import us.ixdelin.uvsense.controllers.onboarding.base.BaseOnboardingFragment
import us.ixdelin.uvsense.controllers.onboarding.base.OnboardingInterface
import us.ixdelin.uvsense.models.Notification
import us.ixdelin.uvsense.models.NotificationCategory
import us.ixdelin.uvsense.models.NotificationTrigger
import us.ixdelin.uvsense.models.NotificationType
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.saveDemandwareInSync
import us.ixdelin.uvsense.utils.saveUserAttributesInSync
import us.ixdelin.uvsense.utils.DateTimeUtil
import us.ixdelin.uvsense.utils.checkAndTriggerNotification
import us.ixdelin.uvsense.utils.getUserEmail
import us.ixdelin.uvsense.utils.saveEnvT1Notification
import us.ixdelin.uvsense.utils.saveEnvT2Notification
import us.ixdelin.uvsense.views.ErrorDialog
import java.util.Locale

/**
 * Implements every step's listener so whichever step fragment is shown reports back here; skip
 * callbacks and several onboarding hooks are empty because the edit flow only confirms.
 */
class EditProfileActivity : LocationPermissionBaseActivity(), OnboardingInterface,
        GenderFragment.GenderFragmentInteractionListener,
        BirthdayFragment.BirthdayFragmentInteractionListener,
        SkinToneFragment.SkinToneFragmentInteractionListener,
        SkinTypeFragment.SkinTypeFragmentInteractionListener,
        SkinConcernsFragment.SkinConcernsFragmentInteractionListener,
        SunscreenTypeFragment.SunscreenTypeFragmentInteractionListener,
        SunscreenSpfFragment.SunscreenSpfFragmentInteractionListener {

    /**
     * The default close action of showLoader cancels this; the safe call makes that a no-op while
     * it is null.
     */
    private var updateCall: Call<Customer>? = null
    private var loadingDialog: BaseDialog? = null
    private lateinit var user: User
    /**
     * Set to true when the user dismisses the loader; showErrorDialog consumes it by suppressing
     * one error dialog and resetting it to false.
     */
    private var userCanceledRequest: Boolean = false
    private var selectedFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        // Must run before showFragment, because getFragmentToOpen reads fields of this lateinit
        // user and would throw if it were unset.
        user = User.findWith(getUserEmail())
        backButton.setOnClickListener { finish() }
        showFragment(getFragmentToOpen())
    }

    /**
     * Matches the extra against fully qualified class names; a missing extra (null) or an unknown
     * name falls through to the gender step.
     */
    private fun getFragmentToOpen() : Fragment {
        val openFragmentTag = intent.getStringExtra("fragment_tag")
        return when (openFragmentTag) {
            GenderFragment::class.java.name -> GenderFragment.newInstance(user.gender, true)
            // The birthday step gets both the stored birthday id and the date from _getBirthday()
            // so it can prefill either one.
            BirthdayFragment::class.java.name -> BirthdayFragment.newInstance(user.birthday, user._getBirthday().date, true)
            SkinToneFragment::class.java.name -> SkinToneFragment.newInstance(user.skinTone, true)
            SkinTypeFragment::class.java.name -> SkinTypeFragment.newInstance(user.skinType, true)
            SkinConcernsFragment::class.java.name -> SkinConcernsFragment.newInstance(user.skinConcern, true)
            SunscreenTypeFragment::class.java.name -> SunscreenTypeFragment.newInstance(user.sunscreenType, true)
            SunscreenSpfFragment::class.java.name -> SunscreenSpfFragment.newInstance(user.sunScreenSPF, true)
            else -> GenderFragment.newInstance(user.gender, true)
        }
    }

    /**
     * replace leaves a single step in the container, and no back stack entry is added, so going
     * back leaves the activity rather than returning to an earlier step.
     */
    private fun showFragment(fragment: Fragment) {
        selectedFragment = fragment
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.fragmentContainer, fragment)
        ft.commit()
    }

    /**
     * No data intent is attached, so the caller learns only that a step was confirmed, not which
     * field changed.
     */
    private fun sendDataBack() {
        setResult(Activity.RESULT_OK, null)
        finish()
    }

    /**
     * Any open loader is closed first so loadingDialog only ever tracks one dialog; the default
     * close handler sets the cancel flag before cancelling updateCall.
     */
    private fun showLoader(msg: String = "Updating...", onLoaderClose: () -> Unit = { userCanceledRequest = true; updateCall?.cancel() })
    {
        loadingDialog?.let { closeDialog(it) }
        loadingDialog = openLoadingDialog(msg, true, onLoaderClose)
    }

    private fun hideLoader()
    {
        // Skipped while finishing, and only closed when attached; the !! relies on the isAdded
        // check just before it on the same thread.
        if(!isFinishing) { if(loadingDialog?.isAdded == true) closeDialog(loadingDialog!!) }
    }

    /**
     * The title defaults to the localized error string from languageContext; the negative button
     * does nothing.
     */
    private fun showErrorDialog(errorMsg: String, onPositiveButtonClick: () -> Unit, errorTitle: String = UVPApp.appContext.languageContext.getString(R.string.error_title)) {
        if(!userCanceledRequest)
            openErrorDialog(errorTitle, errorMsg, UVPApp.appContext.languageContext.getString(R.string.ok), null, object : ErrorDialog.Callback {
                override fun onPositiveButtonClick() {
                    onPositiveButtonClick.invoke()
                }

                override fun onNegativeButtonClick() {}
            })
        else
            userCanceledRequest = false
    }

    // region OnboardingInterface
    override fun showBackButton() {
        backButton.visibility = View.VISIBLE
    }

    // not used in edit profile
    override fun hideBackButton() {
        // not used
    }

    // not used in edit profile
    override fun showSkipButton() {
        // not used
    }

    // not used in edit profile
    override fun hideSkipButton() {
        // not used
    }

    // not used in edit profile
    override fun resetAllText() {
        // not used
    }

    // not used in edit profile
    override fun getStartStep(): Int {
        // not used
        return 0
    }

    /**
     * Returns true unconditionally in the edit flow.
     */
    override fun canShowFullScreenNotification(): Boolean {
        return true
    }

    /**
     * Overwrites the fragment recorded by showFragment with the one the step reports as current.
     */
    override fun setSelectedFragment(fragment: BaseOnboardingFragment) {
        selectedFragment = fragment
    }

    /**
     * Delegates to the base activity's back handling; with no back stack entries this ends the
     * edit screen.
     */
    override fun popBackStack() {
        super.onBackPressed()
    }

    // endregion

    // region GenderFragment Callback
    // not used in edit profile
    override fun genderSkipClicked() {
        // not used in edit profile
    }

    /**
     * Saves and syncs without comparing against the old value, so confirming an unchanged gender
     * still writes and flags a sync; onError is never invoked here.
     */
    override fun genderNextClicked(selectedId: Int, onError: (Int) -> Unit) {
        val preGenderId = user.gender
        user.gender = selectedId
        User.save(user)
        saveDemandwareInSync(false) // the next sync sends the change
        sendDataBack()
    }
    // endregion

    // region BirthdayFragment Callback
    // not used in edit profile
    override fun birthdaySkipClicked() {
        // not used in edit profile
    }

    /**
     * dob is parsed with pattern yyyy-MM-dd in the English locale, so "1990-04-15" becomes that
     * calendar date whatever the device locale; both the id and the parsed date are stored.
     */
    override fun birthdayNextClicked(birthDayId: Int, dob: String, onError: () -> Unit) {
        user.birthday = birthDayId
        user.dob = DateTimeUtil.dateFromString(dob, "yyyy-MM-dd", Locale.ENGLISH)
        User.save(user)
        saveDemandwareInSync(false)
        sendDataBack()
    }
    // endregion

    // region SkinTone Fragment callback
    override fun gotToSkinTypePage(skinToneId: Int) {
        if(user.skinTone != skinToneId) // if skin tone changed, remove stored T2 environmental notifications and re-check
        {
            // The user is saved before the notification cleanup and re-check so that check sees
            // the new skin tone.
            user.skinTone = skinToneId
            User.save(user)
            saveUserAttributesInSync(false) // the next sync sends the change
            saveEnvT2Notification(null)
            // Collects the id of every NotificationType whose category is ENVIRONMENTAL_ALERT_T2
            // into an array for the Realm in-query below.
            val t2AlertTypeIds = NotificationType.values().filter { n -> n.category == NotificationCategory.ENVIRONMENTAL_ALERT_T2 }.map { n -> n.id }.toTypedArray()
            Notification().delete { `in`("notificationTypeId", t2AlertTypeIds) } //remove stored notifications of these types
            // The re-check uses the new-sensor-reading trigger, unlike the skin concern change,
            // which uses the new-location trigger.
            checkAndTriggerNotification(this, NotificationTrigger.NEW_SENSOR_READING)
        }
        sendDataBack()
    }
    // endregion

    // region SkinType Fragment Callback
    override fun gotToSkinConcernPage(skinTypeId: Int) {
        // Writes and syncs only on an actual change; an unchanged choice just closes the screen.
        if(user.skinType != skinTypeId) {
            user.skinType = skinTypeId
            User.save(user)
            saveUserAttributesInSync(false)
        }
        sendDataBack()
    }
    // endregion

    // region SkinConcerns Fragment Callback
    // not used in edit profile
    override fun skinConcernSkipClicked() {
        // not used in edit profile
    }

    override fun skinConcernsNextClicked(skinConcernId: Int) {
        if(user.skinConcern != skinConcernId) // If skin concern changed, remove latest notification to avoid repeated or old notification
                                              // and re-check notifications
        {
            user.skinConcern = skinConcernId
            User.save(user)
            saveUserAttributesInSync(false)
            // Resets the skin tips open state, since tips shown for the old concern no longer
            // apply.
            SkinAdviceFragment.setSkinTipsOpen(false)
            saveEnvT1Notification(null)
            // Same pattern as the skin tone change, but for the ENVIRONMENTAL_ALERT_T1 category
            // and the T1 saved notification.
            val t1AlertTypeIds = NotificationType.values().filter { n -> n.category == NotificationCategory.ENVIRONMENTAL_ALERT_T1 }.map { n -> n.id }.toTypedArray()
            Notification().delete { `in`("notificationTypeId", t1AlertTypeIds) } //remove stored notifications of these types
            checkAndTriggerNotification(this, NotificationTrigger.NEW_LOCATION_DATA)
        }
        sendDataBack()
    }
    // endregion

    // region SunscreenType Fragment Callback
    // not used in edit profile
    override fun sunscreenTypeSkipClicked() {
        // not used in edit profile
    }

    override fun sunscreenTypeNextClicked(sunscreenTypeId: Int) {
        // Unchanged sunscreen type skips the save and sync and only returns OK.
        if(user.sunscreenType != sunscreenTypeId)
        {
            user.sunscreenType = sunscreenTypeId
            User.save(user)
            saveUserAttributesInSync(false)
        }
        sendDataBack()
    }
    // endregion

    // region Sunscreen SPF Fragment Callback
    // not used in edit profile
    override fun sunscreenSPFSkipClicked() {
        // not used in edit profile
    }

    override fun sunscreenSPFNextClicked(sunscreenSPFId: Int) {
        // Saved locally with no change check and no sync call, unlike the other steps.
        user.sunScreenSPF = sunscreenSPFId
        User.save(user)
        sendDataBack()
    }
    // endregion
}
