/*
 * Sends analytics to Google Tag Manager by pushing key/value maps onto its data layer. Screen
 * views carry the screen name and page category, the selected language and country, and a snapshot
 * of the logged-in user's profile. Events carry a category, an action and a label. Each profile
 * field falls back to "N/A" when nobody is logged in or the field is unset.
 */
package us.ixdelin.uvsense.analytics

import com.google.android.gms.tagmanager.DataLayer
import com.google.android.gms.tagmanager.TagManager
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.yearsFromNow
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.getSelectedCountry
import us.ixdelin.uvsense.utils.getSelectedLanguage
import us.ixdelin.uvsense.utils.isUserLoggedIn

fun tagScreenView(screenTag: ScreenTag) {
    val userLoggedIn = isUserLoggedIn()
    // A profile is read only for a logged-in user, so with a null user every field below stays
    // "N/A".
    val user = if (userLoggedIn) User.getDefault() else null
    val tagManager = TagManager.getInstance(UVPApp.appContext)
    val dataLayer = tagManager.dataLayer
    val email: String = if (user == null || user.email == User.getGuestEmail()) "N/A" else user.email?: "N/A"
    val skinType: String = if (user == null || user._getSkinType().id == 0) "N/A" else user._getSkinType().value  ?: "N/A"
    val skinCondition: String = if (user == null || user._getSkinConcern().id == 0) "N/A" else user._getSkinConcern().value ?: "N/A"
    // Gender ids 0 and 3 are not reported
    val gender: String = if (user == null || listOf(0, 3).contains(user._getGender().id)) "N/A" else user._getGender().getStringValue() ?: "N/A"

    // Typed Any because it holds either the string "N/A" or what yearsFromNow returns for the date
    // of birth. The birthday is used only when it is answered, and a null birthday counts as
    // unanswered.
    var age: Any = "N/A"
    user?.let {
        val isDobAnswered = user._getBirthday()?.answered ?: false
        if (isDobAnswered) {
            age = user.dob.yearsFromNow()
        }
    }

    // DataLayer.mapOf takes alternating keys and values, so each pair of arguments below must stay
    // together.
    dataLayer.push(DataLayer.mapOf( // TagManager push calls are done through Datalayer
            "event", "openScreen",
            "screenName", screenTag.screenName,
            "brand", "LRP",
            "language", getSelectedLanguage(),
            "country", getSelectedCountry(),
            "siteTypeLevel", "app",
            "pageCategory", screenTag.pageCategory,
            "uiEmailID", email,
            "uiSkinType", skinType,
            "uiSkinCondition", skinCondition,
            "uiGender", gender,
            "uiAge", age
    ))
}

/**
 * Pushes a generic "uaevent" whose category and action are the enums' value strings; the label
 * passes through unchanged.
 */
fun tagEvent(category: Category, action: Action, eventLabel: String) {
    val tagManager = TagManager.getInstance(UVPApp.appContext)
    tagManager.dataLayer.push(DataLayer.mapOf(
            "event", "uaevent",
            "eventCategory", category.value,
            "eventAction", action.value,
            "eventLabel", eventLabel
    ))
}
