/*
 * Maps screen classes to the analytics screen name and page category reported for them. A fixed
 * private list pairs each fragment or activity class, identified by its Java binary class name,
 * with its two labels. getScreenTag finds the entry for a given class name. Classes not in the
 * list get null, so callers must handle screens that have no tag.
 */
package us.ixdelin.uvsense.analytics

import us.ixdelin.uvsense.controllers.about.AboutFragment
import us.ixdelin.uvsense.controllers.landingPages.HomeScreenFragment
import us.ixdelin.uvsense.controllers.landingPages.LoginFragment
import us.ixdelin.uvsense.controllers.landingPages.SignupFragment
import us.ixdelin.uvsense.controllers.main.DashboardFragment
import us.ixdelin.uvsense.controllers.main.SkinAdviceFragment
import us.ixdelin.uvsense.controllers.onboarding.BirthdayFragment
import us.ixdelin.uvsense.controllers.onboarding.GenderFragment
import us.ixdelin.uvsense.controllers.onboarding.OnboardingCompleteActivity
import us.ixdelin.uvsense.controllers.onboarding.SkinConcernsFragment
import us.ixdelin.uvsense.controllers.onboarding.SkinToneFragment
import us.ixdelin.uvsense.controllers.onboarding.SkinTypeFragment
import us.ixdelin.uvsense.controllers.onboarding.SunscreenTypeFragment
import us.ixdelin.uvsense.controllers.trends.TrendsFragment
import us.ixdelin.uvsense.controllers.userActivities.ActivitiesFragment

/**
 * One tag entry. className must match Class.name exactly, in the form javaClass.name yields, not
 * the simple name.
 */
data class ScreenTag(
    val className: String,
    val screenName: String,
    val pageCategory: String
) {

    companion object {
        /**
         * Fifteen entries, each for a distinct class, so a lookup never has to choose between
         * duplicates; a new screen needs an entry here to be tagged. Many screens share the page
         * category my account, so the category alone does not identify a screen.
         */
        private val screenTags = listOf(
            ScreenTag(
                className = HomeScreenFragment::class.java.name,
                screenName = "Home Screen",
                pageCategory = "homepage"
            ),
            ScreenTag(
                className = LoginFragment::class.java.name,
                screenName = "Sign In",
                pageCategory = "my account"
            ),
            ScreenTag(
                className = SignupFragment::class.java.name,
                screenName = "Sign Up",
                pageCategory = "my account"
            ),
            ScreenTag(
                className = GenderFragment::class.java.name,
                screenName = "Profile - Gender",
                pageCategory = "my account"
            ),
            ScreenTag(
                className = BirthdayFragment::class.java.name,
                screenName = "Profile - Birthday",
                pageCategory = "my account"
            ),
            ScreenTag(
                className = SkinToneFragment::class.java.name,
                screenName = "Profile - Skintone",
                pageCategory = "my account"
            ),
            ScreenTag(
                className = SkinTypeFragment::class.java.name,
                screenName = "Profile - Skin Type",
                pageCategory = "my account"
            ),
            ScreenTag(
                className = SkinConcernsFragment::class.java.name,
                screenName = "Profile - Skin Concern",
                pageCategory = "my account"
            ),
            ScreenTag(
                className = SunscreenTypeFragment::class.java.name,
                screenName = "Profile - Sunscreen",
                pageCategory = "my account"
            ),
            ScreenTag(
                className = OnboardingCompleteActivity::class.java.name,
                screenName = "Sensor Pairing",
                pageCategory = "my account"
            ),
            ScreenTag(
                className = DashboardFragment::class.java.name,
                screenName = "Dashboard",
                pageCategory = "my account"
            ),
            ScreenTag(
                className = TrendsFragment::class.java.name,
                screenName = "Trends",
                pageCategory = "articles"
            ),
            ScreenTag(
                className = SkinAdviceFragment::class.java.name,
                screenName = "Skin Advice",
                pageCategory = "assistance"
            ),
            ScreenTag(
                className = ActivitiesFragment::class.java.name,
                screenName = "activities",
                pageCategory = "my account"
            ),
            ScreenTag(
                className = AboutFragment::class.java.name,
                screenName = "About",
                pageCategory = "customer service"
            )
        )

        /**
         * Returns the first entry whose className equals the argument by case-sensitive
         * comparison; an empty or unknown name gives null. For example,
         * DashboardFragment::class.java.name returns the Dashboard entry with page category my
         * account.
         */
        fun getScreenTag(className: String): ScreenTag? {
            // Linear scan on every call; the list is small and built once, when the companion is
            // initialized.
            return screenTags.firstOrNull { it.className == className }
        }
    }
}
