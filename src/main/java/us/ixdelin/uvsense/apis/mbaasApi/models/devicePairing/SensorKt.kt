/*
 * Converts sensors between the app's model and the API model in both directions, writing and
 * reading dates as ISO strings through DateTimeUtil. Outgoing sensors get a fixed status and
 * country. Incoming null fields become empty strings, or the collar location.
 */
@file:JvmName("SensorKt")

package us.ixdelin.uvsense.apis.mbaasApi.models.devicePairing

import java.util.Date

import us.ixdelin.uvsense.models.UVSensorLocation
import us.ixdelin.uvsense.utils.DateTimeUtil

/**
 * Without a first pairing date, pairedOn stays null but createdOn uses the current time. deviceId
 * is never set here, so it stays null.
 */
fun sensorToApiModel(sensor: us.ixdelin.uvsense.models.Sensor): Sensor {
    return Sensor(
        externalDeviceId = sensor.tagId,
        deviceName = sensor.name,
        deviceStatus = "active",
        deviceLocation = sensor.location,
        pairedOn = sensor.firstPairingDate?.time?.let { DateTimeUtil.isoStringFromDate(it) },
        deviceCountryCode = "USA",
        createdOn = DateTimeUtil.isoStringFromDate(sensor.firstPairingDate?.time
            ?: System.currentTimeMillis())
    )
}

fun apiModelToSensor(sensor: Sensor): us.ixdelin.uvsense.models.Sensor {

    // Pairing date comes from createdOn, not pairedOn; a missing or non-numeric deviceId gives
    // externalId 0.
    return us.ixdelin.uvsense.models.Sensor(
        tagId = sensor.externalDeviceId ?: "",
        name = sensor.deviceName ?: "",
        location = sensor.deviceLocation ?: UVSensorLocation.T_SHIRT_COLLAR.locationKey,
        firstPairingDate = DateTimeUtil.dateFromISOString(sensor.createdOn),
        externalId = sensor.deviceId?.toIntOrNull() ?: 0
    )
}
