/*
 * Analytics category names, each constant holding its lowercase, space-separated label in value.
 */
package us.ixdelin.uvsense.analytics

enum class Category(val value: String) {
    ABOUT_MENU("about menu"),
    ACTIVITY("activity"),
    ADVICE("advice"),
    DASHBOARD("dashboard"),
    DEVICE("device"),
    LOG_IN("log in"),
    PROFILE("profile"),
    REGISTRATION("registration"),
    SKIN_ADVICE("skin advice"),
    SUN_SCREEN_PROTECTION_BOARD("sunscreen protection board")
}
