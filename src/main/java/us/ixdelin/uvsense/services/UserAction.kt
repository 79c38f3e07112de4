package us.ixdelin.uvsense.services

/**
 * An enum For the user actions from the app notifications, chained with unique request codes
 */
enum class UserAction(val requestCode: Int) {
    STOP(101),
    PAUSE(102),
    PLAY(103)
}
