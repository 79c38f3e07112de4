/*
 * Analytics action names, each constant holding its lowercase label in value.
 */
package us.ixdelin.uvsense.analytics

enum class Action(val value: String) {
    NEWSLETTER("newsletter"),
    LOG("log"),
    REGULAR("regular"),
    SELECT("select"),
    SKIP("skip")
}
