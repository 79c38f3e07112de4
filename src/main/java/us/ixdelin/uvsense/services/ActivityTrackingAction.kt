package us.ixdelin.uvsense.services

/**
 * User activity intent actions values
 */
enum class ActivityTrackingAction(val value: String) {
    STOP("${Enum.javaClass.canonicalName}_stop_service"),
    USER_ACTION("${Enum.javaClass.canonicalName}_user_action")
}
