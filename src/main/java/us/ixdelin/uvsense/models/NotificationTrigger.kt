/*
 * Maps each event that can prompt notification checks to the factors it makes relevant: new
 * location data brings weather, pollution and UV index, while a sensor reading brings UVA, UVB and
 * exposure.
 */
package us.ixdelin.uvsense.models

enum class NotificationTrigger(val id: Int, val factors: List<NotificationFactor>) {
    NEW_LOCATION_DATA(
        0,
        listOf(
            NotificationFactor.TEMP,
            NotificationFactor.HUMIDITY,
            NotificationFactor.POLLEN,
            NotificationFactor.POLLUTION,
            NotificationFactor.UV_INDEX
        )
    ),
    NEW_SENSOR_READING(
        1,
        listOf(
            NotificationFactor.UVA,
            NotificationFactor.UVB,
            NotificationFactor.UV_EXPOSURE
        )
    ),
    /**
     * The three activity triggers differ only by id; each has USER_ACTIVITY as its single factor.
     */
    ACTIVITY_COMPLETION(2, listOf(NotificationFactor.USER_ACTIVITY)),
    ACTIVITY_START(3, listOf(NotificationFactor.USER_ACTIVITY)),
    ACTIVITY_ONGOING(4, listOf(NotificationFactor.USER_ACTIVITY));
}
