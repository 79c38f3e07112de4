/*
 * Lists the inputs a notification can depend on, each with an id and a string name; byId maps a
 * stored id back to its constant.
 */
package us.ixdelin.uvsense.models

import java.util.NoSuchElementException

enum class NotificationFactor(val id: Int, val factorName: String) {
    UVA(0, "uva"),
    UVB(1, "uvb"),
    TEMP(2, "temp"),
    HUMIDITY(3, "humidity"),
    POLLEN(4, "pollen"),
    POLLUTION(5, "pollution"),
    UV_EXPOSURE(6, "uvExposure"),
    USER_ACTIVITY(7, "userActivity"),
    UV_INDEX(8, "uvIndex");

    companion object {
        /**
         * Scans all constants in order; an id outside 0 to 8 throws NoSuchElementException rather
         * than returning null.
         */
        fun byId(id: Int): NotificationFactor {
            NotificationFactor.values().forEach {
                if (it.id == id) {
                    return it
                }
            }
            throw NoSuchElementException("Array contains no element matching the predicate.")

        }

    }
}
