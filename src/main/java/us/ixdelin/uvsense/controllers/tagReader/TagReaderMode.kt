package us.ixdelin.uvsense.controllers.tagReader

/**
 * Describe a reader mode:
 * -MODE_READING : Used when the device is reading UV values from sensors
 * -MODE_PAIRING : Used when the device is setting a new SensorNFC
 */
enum class TagReaderMode {
    /**
     * Both modes open TagReaderActivity; only pairing also passes an NFC location.
     */
    MODE_READING, //Reads NFC tags
    MODE_PAIRING //Sets a NFC tag
}
