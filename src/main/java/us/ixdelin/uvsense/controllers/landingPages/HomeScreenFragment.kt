/*
 * Shows the app's entry screen, sizes its logo and buttons to the display, and routes the user
 * onward once two events have both happened. The first event is the Tag Manager container result,
 * requested in onCreate; the second is the view being created in onViewCreated. The two meet in
 * directBasedOnLoginState, which routes once and logs the screen view. It then either wipes local
 * state and opens country selection, or hands off to the logged-in flow after 200 ms. One second
 * after the view is created, an AnimatorSet lifts the black logo and slides and fades in the
 * buttons from offsets that setupTheView set, and all navigation goes through the host activity's
 * HomeScreenFragmentInteractionListener.
 */
package us.ixdelin.uvsense.controllers.landingPages

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.work.WorkManager

import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.tagmanager.ContainerHolder
import com.google.android.gms.tagmanager.TagManager
import com.vicpin.krealmextensions.queryAll

import java.util.concurrent.TimeUnit

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.analytics.ContainerHolderSingleton
import us.ixdelin.uvsense.analytics.ContainerLoadedCallback
import us.ixdelin.uvsense.analytics.ScreenTag
import us.ixdelin.uvsense.analytics.tagScreenView
import us.ixdelin.uvsense.controllers.bases.BaseFragment
import us.ixdelin.uvsense.extensions.setMargin
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.Do
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.clearAlarms
import us.ixdelin.uvsense.utils.clearAllRealmData
import us.ixdelin.uvsense.utils.clearSPOnLogout
import us.ixdelin.uvsense.utils.getUserEmail
import us.ixdelin.uvsense.views.CustomFontButton
import us.ixdelin.uvsense.views.CustomFontTextView

class HomeScreenFragment : BaseFragment() {

    // ~ Variables
    // ==========================================================================================
    private var activityInteractionListener: HomeScreenFragmentInteractionListener? = null
    /**
     * Together with isOnViewCreatedCalled this forms a two-part gate: each flag is set by its own
     * event, and directBasedOnLoginState proceeds only when both are true, then clears both.
     */
    private var isGoogleAnalyticsInitialized = false
    /**
     * Cleared again in onDestroyView, so the gate stays closed while no view exists.
     */
    private var isOnViewCreatedCalled = false
    /**
     * Kept so onDestroyView can cancel a running entry animation; null until
     * animateLoginSignupViews has started one.
     */
    private var entryAnimations: AnimatorSet? = null


    // ~ Methods
    // ==========================================================================================
    companion object {

        private const val ANIMATION_DELAY_DURATION: Long = 1000 /* 1 sec*/
        private const val POSITION_ANIMATE_DURATION: Long = 1500 /* 1.5 sec */
        private const val FADE_IN_ANIMATE_DURATION: Long = 1500 /* 1.5 sec */
        /**
         * Wait passed to setResultCallback; if no container result arrives within it, the callback
         * still fires, with a non-success status.
         */
        private const val TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS: Long = 1000 /* 1 sec */
        private const val CONTAINER_ID = "GTM-XXXXXXX"

        @JvmStatic
        fun newInstance(): HomeScreenFragment {
            return HomeScreenFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_screen, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /* Google analytics */
        initializeGoogleTagManager {
            // The container load starts before any view exists, so this may run before or after
            // onViewCreated; whichever side sets its flag last triggers the routing.
            isGoogleAnalyticsInitialized = true
            directBasedOnLoginState()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        /* Texts are dynamic in this screen */
        setupTheView()  // Perform UI size calculations
        // Set only after setupTheView, so routing, which may wire click listeners through view!!,
        // runs on a view that is already sized and has its texts set.
        isOnViewCreatedCalled = true
        directBasedOnLoginState()
        // Handler() binds to the calling thread's looper, here the main thread; the null check
        // skips the animation if the view was destroyed during the one-second delay.
        Handler().postDelayed({
            if (this.view != null) animateLoginSignupViews()
        }, ANIMATION_DELAY_DURATION)
    }

    override fun onDestroyView() {
        // The entry animation's listeners need the view, so it ends with it.
        entryAnimations?.cancel()
        // cancel() runs onAnimationCancel and then onAnimationEnd on each child animator right
        // away, which snap translations and visibility to their final values.
        super.onDestroyView()
        // Keeps routing from proceeding until a new view has been created.
        isOnViewCreatedCalled = false
    }

    /* Runs once both the tag manager container and the view are ready */
    @Synchronized
    private fun directBasedOnLoginState() {
        // The first of the two callers returns here and the second passes; clearing both flags
        // means routing runs at most once per pair of events, and a new view alone will not
        // trigger it again.
        if (!isGoogleAnalyticsInitialized || !isOnViewCreatedCalled) return // Both the conditions not met so early exit
        else {
            isGoogleAnalyticsInitialized = false
            isOnViewCreatedCalled = false
        }

        /* Google analytics */
        val screenName = ScreenTag.getScreenTag(this@HomeScreenFragment.javaClass.name)!!
        tagScreenView(screenName)/* Track the screen view screen with Google analytics */

        // queryAll() reads every stored User; having no user or an empty stored email both count
        // as logged out.
        if (User().queryAll().isEmpty() || getUserEmail().isEmpty()) {
            /* If not logged in ( Fresh install and first screen) */
            clearSPOnLogout()
            clearAllRealmData()
            WorkManager.getInstance().cancelAllWork()
            clearAlarms()

            // The delayed block re-checks isAdded and isResumed because the fragment may have been
            // removed or paused during the 200 ms; after onDetach the listener is also null, and
            // the ?. call then does nothing.
            Do.after(200) {
                if (isAdded && isResumed) {
                    activityInteractionListener?.goToCountrySelectionScreen()
                }
            }

            // Click listeners are wired only in this branch; in the logged-in branch the buttons
            // keep no handlers while the screen hands off.
            setOnCLickListeners()
        } else { /* If already logged in ( Relaunch the app) */
            /**
             * UI appears normal during this delay
             * Then it animates to main screen
             */
            Handler().postDelayed({
                // After onDetach the listener is null and this call does nothing.
                activityInteractionListener?.alreadyLoggedIn()
            }, 200)
        }

    }


    /**
     * onDone runs once the container result arrives, whether loading succeeded or failed, so
     * routing is not blocked at the gate in directBasedOnLoginState.
     */
    private fun initializeGoogleTagManager(onDone: () -> Unit) {
        TagManager.getInstance(activity)
                .loadContainerPreferNonDefault(CONTAINER_ID, R.raw.gtm_nvwhxw7_android)
                .setResultCallback(object : ResultCallback<ContainerHolder> {
                    override fun onResult(containerHolder: ContainerHolder) {
                        // The holder is stored before the status is checked, so the singleton
                        // holds it even when loading failed or timed out.
                        ContainerHolderSingleton.containerHolder = containerHolder
                        val container = containerHolder.container
                        val status = containerHolder.status

                        // On failure or timeout only an error is logged and no container callbacks
                        // are registered, but onDone still runs so routing is not held up.
                        if (!status.isSuccess) {
                            Log.e("TagManager", "failure loading tag")
                            onDone()
                            return
                        }

                        // Callbacks are registered on the container just loaded, and the listener
                        // is attached to the holder for containers that become available later.
                        ContainerLoadedCallback.registerCallbacksForContainer(container)
                        containerHolder.setContainerAvailableListener(ContainerLoadedCallback())

                        onDone()
                    }
                }, TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS, TimeUnit.MILLISECONDS)
    }

    /**
     * Splits the display height left after the fixed parts between the circular logo and three
     * spacings weighted 2.5 : 2 : 1. The fixed parts are a 45dp gap, half the 80dp button height
     * for the shadow, the measured button container and 15dp of info text.
     */
    private fun setupTheView() {
        setTextsDynamically()
        /* Display properties */
        val displayHeight = resources.displayMetrics.heightPixels
        val gap45Dp = resources.getDimension(R.dimen._45dp)
        val buttonHeight = resources.getDimension(R.dimen._80dp)

        /* Animated view specs */
        view!!.findViewById<LinearLayout>(R.id.signupLoginContainer).measure(0, 0)
        // measure(0, 0) passes UNSPECIFIED specs, so measuredHeight is the container's natural
        // height even before the first layout pass.
        val loginButtonsContainerHeight = view!!.findViewById<LinearLayout>(R.id.signupLoginContainer).measuredHeight
        val infoTextHeight = resources.getDimension(R.dimen._15dp)
        val logoBlackShadowHeight = buttonHeight / 2
        val logoBlackShadowMarginBottom = 0f
        val logoBlackMarginBottom = 0f
        val availableHeight = displayHeight - gap45Dp - logoBlackShadowHeight -
                loginButtonsContainerHeight - infoTextHeight - logoBlackMarginBottom - logoBlackShadowMarginBottom
        val splashImageMaxHeight = resources.getDimension(R.dimen.splash_circular_image_max_height)

        /*Margin between views*/
        val percentageViewsData = mutableListOf(2.5f, 2f, 1f) // text
        val splashImageViewHeightRemovalCheck30dp = percentageViewsData.sum() * resources.getDimension(R.dimen._30dp)
        // Division runs before subtraction: the weights sum to 5.5 and the smallest is 1, so 5.5 ×
        // 30dp is held back for spacing. For example, with 30dp = 90 px and availableHeight = 1000
        // px, the logo gets 1000 − 495 = 505 px before the cap below.
        val splashViewHeightCal = availableHeight - splashImageViewHeightRemovalCheck30dp / percentageViewsData.min()!!
        val splashViewHeight = if (splashViewHeightCal >= splashImageMaxHeight)
            splashImageMaxHeight else splashViewHeightCal

        // What the logo doesn't take becomes spacing: with an uncapped 505 px logo, 495 px remain,
        // giving a 225 px logoHeader margin, a 180 px circularLogo margin and 90 px plus the
        // shadow height as the logoBlackWrapper offset.
        val calculatedAvailableHeightWithoutRemovingText =
                availableHeight - splashViewHeight
        val circularLogo = view!!.findViewById<ImageView>(R.id.circularLogo)
        val circularLogoSize = splashViewHeight.toInt()
        val circularLogoParams = circularLogo.layoutParams
        // A negative size, when the fixed parts exceed the display height, leaves the layout's own
        // width and height in place.
        if (circularLogoSize >= 0) circularLogoParams.width = circularLogoSize
        if (circularLogoSize >= 0) circularLogoParams.height = circularLogoSize
        circularLogo.layoutParams = circularLogoParams
        view!!.findViewById<ImageView>(R.id.logoHeader)
                .setMargin(((percentageViewsData[0] * calculatedAvailableHeightWithoutRemovingText) / percentageViewsData.sum()).toInt())
        view!!.findViewById<ImageView>(R.id.circularLogo)
                .setMargin(((percentageViewsData[1] * calculatedAvailableHeightWithoutRemovingText) / percentageViewsData.sum()).toInt())
        // This starting offset is what animateLoginSignupViews later animates from, up to −40dp.
        view!!.findViewById<FrameLayout>(R.id.logoBlackWrapper).translationY =
                (percentageViewsData[2] * calculatedAvailableHeightWithoutRemovingText) / percentageViewsData.sum() + logoBlackShadowHeight

        /* Offset top of signup/login buttons */
        view!!.findViewById<ImageView>(R.id.logoBlackShadow).alpha = 0f
        // Alpha 0 and a 20dp downward offset are the start state of the entry animation, which
        // brings them back to 1 and 0.
        view!!.findViewById<LinearLayout>(R.id.signupLoginContainer).alpha = 0f
        view!!.findViewById<LinearLayout>(R.id.signupLoginContainer).translationY = resources.getDimension(R.dimen._20dp)
    }

    private fun setTextsDynamically() {
        // Strings come from the app's languageContext, not the fragment's own resources, so the
        // texts follow the language held there; resetAllTexts reruns this method.
        val context = UVPApp.appContext.languageContext

        //signup btn text
        val btnSignupText = context.getString(R.string.sign_up)
        view!!.findViewById<CustomFontButton>(R.id.signupButton).text = btnSignupText

        //login btn text
        val btnLoginText = context.getString(R.string.login)
        view!!.findViewById<CustomFontButton>(R.id.loginButton).text = btnLoginText

        //home info text
        val homeInfoText = context.getString(R.string.home_info_text)
        view!!.findViewById<CustomFontTextView>(R.id.homeInfoText).text = homeInfoText

        //do it later text
        val btnDoItLaterText = context.getString(R.string.do_it_later)
        view!!.findViewById<CustomFontTextView>(R.id.doItLaterBtn).text = btnDoItLaterText
    }

    private fun setOnCLickListeners() {

        //signup btn click
        view!!.findViewById<CustomFontButton>(R.id.signupButton).setOnClickListener(object : View.OnClickListener {
            // The elvis yields Unit when no listener is attached, so the expression body still
            // returns Unit.
            override fun onClick(view: View) = activityInteractionListener?.onSignupBtnClickInHome() ?: Unit
        })

        //login btn click
        view!!.findViewById<CustomFontButton>(R.id.loginButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) = activityInteractionListener?.onLoginBtnClickInHome() ?: Unit
        })


        //textView do it a latter click
        view!!.findViewById<CustomFontTextView>(R.id.doItLaterBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) = activityInteractionListener?.onDoItLatterBtnClickInHome() ?: Unit
        })
    }

    /**
     * Moves the black logo up, slides the signup/login buttons into place and fades them in.
     */
    private fun animateLoginSignupViews() {
        // Returns if the fragment or its activity is gone; with a null activity the ?. comparisons
        // give null != false, which is true, so it returns then too.
        if (!isAdded || isDetached || isRemoving || activity == null || activity?.isFinishing != false || activity?.isDestroyed != false) {
            return
        }
        // Logo black wrapper final translation will be above the login buttons
        val logoBlackFinalTranslationOrig = -1 * resources.getDimension(R.dimen._40dp)
        val animateUpLogoBlack = ValueAnimator.ofFloat(view!!.findViewById<FrameLayout>(R.id.logoBlackWrapper).translationY, logoBlackFinalTranslationOrig)
        // Tension 1.5 makes the logo rise slightly past −40dp before settling back.
        animateUpLogoBlack.interpolator = OvershootInterpolator(1.5f)
        animateUpLogoBlack.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            view!!.findViewById<FrameLayout>(R.id.logoBlackWrapper)?.translationY = value
        }
        animateUpLogoBlack.addListener(object : AnimatorListenerAdapter() {
            // End and cancel both snap to the final value, so a cancelled animation still leaves
            // the logo in its end position.
            override fun onAnimationEnd(animator: Animator) {
                view!!.findViewById<FrameLayout>(R.id.logoBlackWrapper)?.translationY = logoBlackFinalTranslationOrig
            }

            override fun onAnimationCancel(animation: Animator) {
                view!!.findViewById<FrameLayout>(R.id.logoBlackWrapper)?.translationY = logoBlackFinalTranslationOrig
            }
        })
        animateUpLogoBlack.duration = POSITION_ANIMATE_DURATION

        // Offset signup/login buttons
        val animateUpLoginSignupContainer = ValueAnimator.ofFloat(view!!.findViewById<LinearLayout>(R.id.signupLoginContainer).translationY, 0f)
        // Slides the button container from its 20dp start offset back to 0 over the same 1.5 s as
        // the logo.
        animateUpLoginSignupContainer.interpolator = DecelerateInterpolator(1.0f)
        animateUpLoginSignupContainer.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            view!!.findViewById<LinearLayout>(R.id.signupLoginContainer)?.translationY = value
        }
        animateUpLoginSignupContainer.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                view!!.findViewById<LinearLayout>(R.id.signupLoginContainer)?.translationY = 0f
            }

            override fun onAnimationCancel(animation: Animator) {
                view!!.findViewById<LinearLayout>(R.id.signupLoginContainer)?.translationY = 0f
            }
        })
        animateUpLoginSignupContainer.duration = POSITION_ANIMATE_DURATION

        // Fadein signup/login buttons and the black shadow logo
        val animateFadeInLoginButtons = ValueAnimator.ofFloat(0f, 1f)
        // One animator drives the alpha of both the button container and the shadow logo, so the
        // two fade in together.
        animateFadeInLoginButtons.interpolator = DecelerateInterpolator(1.0f)
        animateFadeInLoginButtons.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            view!!.findViewById<LinearLayout>(R.id.signupLoginContainer).alpha = value
            view!!.findViewById<ImageView>(R.id.logoBlackShadow).alpha = value
        }
        animateFadeInLoginButtons.addListener(object : AnimatorListenerAdapter() {
            // End and cancel only force VISIBLE; alpha is not set here, so a cancel mid-fade keeps
            // whatever alpha was reached.
            override fun onAnimationEnd(animator: Animator) {
                view!!.findViewById<LinearLayout>(R.id.signupLoginContainer)?.visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.logoBlackShadow)?.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {
                view!!.findViewById<LinearLayout>(R.id.signupLoginContainer)?.visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.logoBlackShadow)?.visibility = View.VISIBLE
            }
        })
        animateFadeInLoginButtons.duration = FADE_IN_ANIMATE_DURATION

        // Play animation together
        val animations = AnimatorSet()
        // All three animators start at the same moment and each lasts 1.5 s.
        animations.playTogether(animateUpLogoBlack, animateUpLoginSignupContainer, animateFadeInLoginButtons)
        // Stored before start() so onDestroyView can cancel the set at any point of its run.
        entryAnimations = animations
        animations.start()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Throws unless the host implements the listener, so while attached every navigation call
        // has a receiver.
        if (context is HomeScreenFragmentInteractionListener) activityInteractionListener = context
        else throw RuntimeException("$context must implement OnFragmentInteractionListener")
    }

    override fun onDetach() {
        super.onDetach()
        // Once this is null, any delayed navigation still pending turns into a no-op.
        activityInteractionListener = null
    }

    /**
     * Re-applies the four strings from languageContext to the current view.
     */
    override fun resetAllTexts() = setTextsDynamically()


    /**
     * Callbacks the host activity implements; the fragment itself never navigates.
     */
    interface HomeScreenFragmentInteractionListener {
        fun onSignupBtnClickInHome()
        fun onLoginBtnClickInHome()
        fun onDoItLatterBtnClickInHome()
        fun alreadyLoggedIn()
        fun goToCountrySelectionScreen()
    }
}
