/*
 * Lists the kinds of interaction, each paired with its string value.
 */
package us.ixdelin.uvsense.apis.mbaasApi.models.interactions

enum class InteractionType(val value: String) {
    ENV_CONDITIONS("Environmental Conditions"),
    READING_PAIR("ReadingPair"),
    PERFORMED_ACTIVITY("Activity")
}
