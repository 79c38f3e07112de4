/*
 * Host-activity contract letting onboarding screens control its buttons, selected screen, start
 * step and back stack.
 */
package us.ixdelin.uvsense.controllers.onboarding.base

interface OnboardingInterface {

    fun hideBackButton()
    fun hideSkipButton()
    fun showSkipButton()
    fun showBackButton()
    fun setSelectedFragment(fragment: BaseOnboardingFragment)
    fun getStartStep(): Int
    fun popBackStack()
}
