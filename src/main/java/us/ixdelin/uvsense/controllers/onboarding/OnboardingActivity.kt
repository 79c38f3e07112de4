/*
 * Runs a profile questionnaire as a series of fragments swapped into one container: gender,
 * birthday, skin tone, skin type and skin concerns, with sunscreen type and SPF handlers as well.
 * Each answer is saved to the User record as soon as it is given. The start_step and end_step
 * extras set where the flow begins (0 for gender, 2 for skin tone) and whether it ends after the
 * birthday page (end step 1). Forward steps push a fragment onto the back stack and advance the
 * progress bar one page, and back steps pop it and roll the bar back. Fragments register through
 * setSelectedFragment, and the skip and back buttons delegate to whichever fragment registered
 * last.
 */
package us.ixdelin.uvsense.controllers.onboarding

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator

import java.util.Locale

import kotlinx.android.synthetic.main.activity_onboarding.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk25.coroutines.onClick

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.analytics.Action
import us.ixdelin.uvsense.analytics.Category
import us.ixdelin.uvsense.analytics.tagEvent
import us.ixdelin.uvsense.apis.crmApi.A2cCrmApiService
import us.ixdelin.uvsense.apis.crmApi.B2cCrmApiService
import us.ixdelin.uvsense.controllers.bases.BaseActivity
import us.ixdelin.uvsense.controllers.onboarding.base.BaseOnboardingFragment
import us.ixdelin.uvsense.controllers.onboarding.base.OnboardingInterface
import us.ixdelin.uvsense.extensions.YYYYMMDD
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.DateTimeUtil
import us.ixdelin.uvsense.utils.LocaleManager
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.getUserEmail

class OnboardingActivity : BaseActivity(),
        OnboardingInterface,
        GenderFragment.GenderFragmentInteractionListener,
        BirthdayFragment.BirthdayFragmentInteractionListener,
        SkinToneFragment.SkinToneFragmentInteractionListener,
        SkinTypeFragment.SkinTypeFragmentInteractionListener,
        SkinConcernsFragment.SkinConcernsFragmentInteractionListener,
        SunscreenTypeFragment.SunscreenTypeFragmentInteractionListener,
        SunscreenSpfFragment.SunscreenSpfFragmentInteractionListener {
    /**
     * Pages advanced so far. Increment and decrement clamp it to 0..maxPageCount, and the bar
     * value is pageCount * 100.
     */
    private var pageCount = 0
    /**
     * Overwritten to 2 in setupScreen before setProgressMax runs, so the bar max becomes 200.
     */
    private var maxPageCount = 6
    /**
     * Both step fields are replaced in onCreate by the intent extras, which getIntent always
     * supplies.
     */
    private var startStep = 0
    private var endStep = 5
    /**
     * Stays null until a fragment calls setSelectedFragment, and while it is null the skip button
     * does nothing.
     */
    private var selectedFragment: BaseOnboardingFragment? = null
    /**
     * Assigned in onCreate before any fragment callback can fire. Some next handlers replace it
     * with User.getDefault() before writing to it.
     */
    private lateinit var user:User

    /**
     * Wraps the context so resources resolve in the locale chosen through LocaleManager.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleManager.getUpdatedContextBasedOnSelectedLocale(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        user =  User.findWith(getUserEmail())
        startStep = intent.extras.getInt(START_STEP)
        endStep = intent.extras.getInt(END_STEP)
        // setupScreen must run before setProgressMax, because it sets the maxPageCount that the
        // bar max is computed from.
        resetAllText()
        setupScreen()
        setProgressMax()
        setListeners()
    }

    private fun setupScreen() {
        // The flow starts at start_step: skin tone (2) or gender (0); the bar spans two progress pages
        if (startStep == 2) showSkinToneFragment(user.skinTone, true) else showGenderFragment(user.gender)
        // With two pages, a flow starting at gender reaches 200 after birthday, and later steps
        // leave the bar at 200.
        maxPageCount = 2;
    }

    private fun showGenderFragment(gender: Int) {
        createFragment(GenderFragment.newInstance(gender), false, false)
    }

    private fun showBirthdayFragment(birthDayId: Int, dob: String) {
        createFragment(BirthdayFragment.newInstance(birthDayId, dob), true)
    }

    /**
     * As the first step it gets no back stack entry and no animation, so back on this page falls
     * through to the default behaviour instead of popping.
     */
    private fun showSkinToneFragment(skinToneId: Int, isFirstStep:Boolean = false) {
        if(isFirstStep)
            createFragment(SkinToneFragment.newInstance(skinToneId), false, false)
        else
            createFragment(SkinToneFragment.newInstance(skinToneId), true)
    }

    private fun showSkinTypeFragment(skinTypeId: Int) {
        createFragment(SkinTypeFragment.newInstance(skinTypeId), true)
    }

    private fun showSkinConcernsFragment(skinConcernId: Int) {
        createFragment(SkinConcernsFragment.newInstance(skinConcernId), true)
    }

    private fun showSunscreenTypeFragment(sunscreenTypeId: Int) {
        createFragment(SunscreenTypeFragment.newInstance(sunscreenTypeId), true)
    }

    private fun showSunscreenSpfFragment(sunscreenSPFId: Int) {
        createFragment(SunscreenSpfFragment.newInstance(sunscreenSPFId), true)
    }

    /**
     * Replaces the container's fragment under its tagText. The pop animation pair makes back
     * navigation slide in the reverse direction.
     */
    private fun createFragment(fragment: BaseOnboardingFragment, addToBackStack: Boolean, withAnimation: Boolean = true) {
        val transaction = supportFragmentManager.beginTransaction()
        if(withAnimation)
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
        transaction.replace(R.id.fragmentContainer, fragment, fragment.tagText)
        if (addToBackStack) {
            transaction.addToBackStack(fragment.tagText)
        }
        transaction.commit()
    }

    private fun setProgressMax() {
        onboardingProgress.max = maxPageCount * 100
    }

    private fun setListeners() {
        skipButton.onClick {
            selectedFragment?.eventLabel?.let {
                tagEvent(Category.PROFILE, Action.SKIP, it)
            }
            selectedFragment?.onSkipBtnPressed()
        }
        back_button.onClick {
            onBackPressed()
        }
    }

    /**
     * The clamp still animates at the top. For example, with pageCount at 2 of 2, it animates 200
     * to 200 and still invokes onAnimationEnd, which completion depends on.
     */
    private fun incrementProgress(onAnimationEnd: (() -> Unit)? = null) =
            when {
                pageCount < maxPageCount -> updateProgressView(++pageCount, onAnimationEnd)
                else -> updateProgressView(pageCount, onAnimationEnd)
            }

    /**
     * Mirrors incrementProgress: at 0 it re-animates to 0 instead of going negative.
     */
    private fun decrementProgress(onAnimationEnd: (() -> Unit)? = null) =
            when {
                pageCount > 0 -> updateProgressView(--pageCount, onAnimationEnd)
                else -> updateProgressView(pageCount, onAnimationEnd)
            }

    /**
     * INVISIBLE keeps the button's layout space, so the surrounding views do not shift.
     */
    private fun setSkipButtonVisibility(visible: Boolean) {
        if (visible) {
            skipButton.visibility = View.VISIBLE
        } else {
            skipButton.visibility = View.INVISIBLE
        }
    }

    private fun setBackButtonVisibility(visible: Boolean) {
        if (visible) {
            back_button.visibility = View.VISIBLE
        } else {
            back_button.visibility = View.INVISIBLE
        }
    }

    /**
     * Values above maxPageCount start no animation, so onAnimationEnd never fires for them.
     * Otherwise the bar's "progress" property moves linearly from its current value to progress *
     * 100 over 300 ms.
     */
    private fun updateProgressView(progress: Int, onAnimationEnd: (() -> Unit)? = null) {
        if (progress <= maxPageCount) {
            val animator =
                    ObjectAnimator.ofInt(onboardingProgress, "progress", onboardingProgress.progress, progress * 100)
            animator.duration = 300L
            animator.interpolator = LinearInterpolator()
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    onAnimationEnd?.invoke()
                }
            })
            animator.start()
        }
    }

    /**
     * The current fragment is asked first. Only when it returns false is the page popped and the
     * bar stepped back. Inside apply, popBackStack resolves to the FragmentManager's method, not
     * this class's override.
     */
    override fun onBackPressed() {
        supportFragmentManager.apply {
            if (backStackEntryCount > 0) {
                if (!this@OnboardingActivity.selectedFragment?.onBackPressed()!!) {
                    popBackStack()
                    decrementProgress()
                }
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun setSelectedFragment(fragment: BaseOnboardingFragment) {
        this.selectedFragment = fragment
    }

    /**
     * Goes straight to the default back behaviour, skipping the fragment check and the progress
     * decrement in onBackPressed.
     */
    override fun popBackStack() {
        super.onBackPressed()
    }

    override fun hideBackButton() {
        setBackButtonVisibility(false)
    }

    override fun hideSkipButton() {
        setSkipButtonVisibility(false)
    }

    override fun showBackButton() {
        setBackButtonVisibility(true)
    }

    override fun showSkipButton() {
        setSkipButtonVisibility(true)
    }

    /**
     * Lets fragments adapt to whether the flow began at gender or at skin tone.
     */
    override fun getStartStep(): Int {
        return startStep
    }

    /**
     * Reloads the default user before setting gender. The birthday page is then seeded with the
     * stored birthday id and the dob formatted by the YYYYMMDD extension.
     */
    override fun genderNextClicked(selectedId: Int, onError: ((messageId: Int) -> Unit)) {
        user = User.getDefault()
        user.gender = selectedId
        User.save(user)
        val birthday = user.birthday
        showBirthdayFragment(birthday, user.dob.YYYYMMDD)
        incrementProgress()
    }

    /**
     * Saves nothing and seeds the birthday page from the user already loaded.
     */
    override fun genderSkipClicked() {
        val birthday = user.birthday
        showBirthdayFragment(birthday, user.dob.YYYYMMDD)
        incrementProgress()
    }

    /**
     * The dob string is parsed as yyyy-MM-dd with the English locale. An endStep of 1 ends the
     * flow here instead of moving on to skin tone.
     */
    override fun birthdayNextClicked(birthDayId: Int, dob: String, onError: (() -> Unit)) {
        user = User.getDefault()
        user.birthday = birthDayId
        user.dob = DateTimeUtil.dateFromString(dob, "yyyy-MM-dd", Locale.ENGLISH)
        User.save(user)
        if(endStep == 1) {
            completeOnboarding()
        } else {
            showSkinToneFragment(user.skinTone)
            incrementProgress()
        }
    }

    override fun birthdaySkipClicked() {
        if(endStep == 1) {
            completeOnboarding()
        } else {
            showSkinToneFragment(user.skinTone)
            incrementProgress()
        }
    }

    /**
     * Saves the tone, then opens skin type with the stored skin type preselected.
     */
    override fun gotToSkinTypePage(skinToneId: Int) {
        user.skinTone = skinToneId
        User.save(user)
        showSkinTypeFragment(user.skinType)
        incrementProgress()
    }

    /**
     * isOnboardingComplete is already set here, so a user who leaves on the concerns page is still
     * marked complete.
     */
    override fun gotToSkinConcernPage(skinTypeId: Int) {
        user.skinType = skinTypeId
        user.isOnboardingComplete = true
        User.save(user)
        showSkinConcernsFragment(user.skinConcern)
        incrementProgress()
    }

    override fun skinConcernsNextClicked(skinConcernId: Int) {
        user.isOnboardingComplete = true
        user.skinConcern = skinConcernId
        User.save(user)
        completeOnboarding()
    }

    override fun skinConcernSkipClicked() {
        completeOnboarding()
    }

    /**
     * Unlike the SPF handlers, this goes through completeOnboarding, which ends in the same
     * completion path.
     */
    override fun sunscreenTypeNextClicked(sunscreenTypeId: Int) {
        user.sunscreenType = sunscreenTypeId
        User.save(user)
        completeOnboarding()
    }

    override fun sunscreenTypeSkipClicked() {
        completeOnboarding()
    }

    override fun sunscreenSPFNextClicked(sunscreenSPFId: Int) {
        user.sunScreenSPF = sunscreenSPFId
        User.save(user)
        incrementProgressToCompleteOnBoarding()
    }

    override fun sunscreenSPFSkipClicked() {
        incrementProgressToCompleteOnBoarding()
    }

    private fun completeOnboarding() {
       incrementProgressToCompleteOnBoarding()
    }

    /**
     * Both CRM exports are called before the bar animates. The completion screen opens only in the
     * animation-end callback, and its flags clear the task so this activity and its back stack are
     * gone. pageCount never exceeds maxPageCount, so updateProgressView always animates and the
     * callback runs.
     */
    private fun incrementProgressToCompleteOnBoarding(){
        A2cCrmApiService.exportDataToCrmA2C()
        B2cCrmApiService.exportDataToCrmB2C()
        incrementProgress {
            startActivity(
                    intentFor<OnboardingCompleteActivity>().addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }

    /**
     * Reads the label through the app's language context so the skip text matches the selected
     * language. The interface override lets fragments refresh it.
     */
    override fun resetAllText() {
        Log.d("Onboarding Activity", "updating skip text")
        skipButton.text = UVPApp.appContext.languageContext.getString(R.string.skip_text)
    }

    override fun canShowFullScreenNotification(): Boolean {
        return true
    }

    companion object {
        private const val START_STEP = "start_step"
        private const val END_STEP = "end_step"

        /**
         * The defaults, 0 and 5, match the field initialisers, and both values are always written
         * as extras.
         */
        fun getIntent(context: Context, startStep: Int = 0, endStep: Int = 5): Intent {
            return context.intentFor<OnboardingActivity>(START_STEP to startStep, END_STEP to endStep)
        }
    }
}
