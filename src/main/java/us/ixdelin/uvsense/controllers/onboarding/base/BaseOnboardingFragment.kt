/*
 * Base for onboarding screens that binds each screen to its hosting activity through
 * OnboardingInterface in onCreate, then reports itself as the selected screen in onStart. Its
 * helpers forward back and skip button visibility and the start step to that host. A subclass must
 * be hosted by an activity implementing the interface, or onCreate throws.
 */
package us.ixdelin.uvsense.controllers.onboarding.base

import android.os.Bundle
import android.widget.TextView

import org.jetbrains.anko.textColor

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.controllers.bases.BaseFragment

abstract class BaseOnboardingFragment : BaseFragment() {

    private var onboardingInterface: OnboardingInterface? = null

    /**
     * Upper-cased simple class name, so a subclass named StepOneFragment yields STEPONEFRAGMENT.
     */
    val tagText: String
        get() = this.javaClass.simpleName.toUpperCase()

    private var margin10dp: Float? = null

    abstract val eventLabel: String

    // ------------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host is captured once here; a host without the interface fails at once instead of
        // leaving the helpers doing nothing.
        if (activity is OnboardingInterface) {
            onboardingInterface = activity as OnboardingInterface
        } else {
            throw ClassCastException("Hosting activity must implement OnboardingInterface.")
        }

        margin10dp = resources.getDimension(R.dimen._10dp)
    }

    override fun onStart() {
        super.onStart()

        // Runs each time the fragment starts, so the host tracks whichever onboarding screen
        // started last.
        if (onboardingInterface != null) {
            onboardingInterface!!.setSelectedFragment(this)
        }
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    abstract fun onSkipBtnPressed() : Boolean

    abstract fun onBackPressed() : Boolean

    fun hasFragmentRemoved(): Boolean {
        // A null activity falls to the elvis default of true, so a detached fragment reports
        // itself as removed.
        return (isRemoving || activity == null || activity?.isFinishing ?: true)
    }

    // ------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------

    fun hideBackButton(){
        onboardingInterface?.hideBackButton()
    }

    fun hideSkipButton(){
        onboardingInterface?.hideSkipButton()
    }

    fun showBackButton(){
        onboardingInterface?.showBackButton()
    }

    fun showSkipButton(){
        onboardingInterface?.showSkipButton()
    }

    /**
     * Falls back to step 0 when no host is bound.
     */
    fun getStartStep() = onboardingInterface?.getStartStep() ?: 0

    /**
     * Enabled state and text color change together: highlight blue when enabled, light grey when
     * disabled.
     */
    fun toggleNextButtonState(nextTextBtn: TextView, enable: Boolean) {
        nextTextBtn.isEnabled = enable
        if (enable){
            nextTextBtn.textColor = resources.getColor(R.color.highlight_blue, null)
        } else{
            nextTextBtn.textColor = resources.getColor(R.color.light_grey, null)
        }
    }
}
