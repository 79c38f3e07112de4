/*
 * Enumerates the failures reported by the location helpers, each with a numeric code and a
 * readable message.
 */
package us.ixdelin.uvsense.locationHelper

public enum class LocationError(val errorCode: Int, val errorMsg: String) {
    NO_LOCATION_PERMISSION(1, "Location permission not provided"),
    LOCATION_DISABLED(2, "Phone location is disabled"),
    ERROR_LOCATION_USING_IP(3, "Could not get error using IP"),
    NULL_LOCATION_RECEIVED(4, "Null location received")
}
