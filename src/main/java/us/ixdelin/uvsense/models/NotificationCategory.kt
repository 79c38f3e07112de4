/*
 * Fixed notification categories, each pairing an id from 0 to 5 with a readable description of
 * what it concerns.
 */
package us.ixdelin.uvsense.models

enum class NotificationCategory(val id: Int, val desc: String) {
    LOCATION_ALERT(0,"Related to Location"),
    ENVIRONMENTAL_ALERT_T1(1,"Related to Skin concern"),
    ENVIRONMENTAL_ALERT_T2(2,"Related to overall UV EXPOSURE in a day"),
    ENVIRONMENTAL_ALERT_T3(3,"Related to current UV Index"),
    RECURRING_SCAN(4,"Related to last sensor scan time"),
    SUNSCREEN_REMINDER(5, "Related to sunscreen reminder")
}
