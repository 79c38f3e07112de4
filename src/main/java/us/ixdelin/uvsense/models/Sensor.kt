/*
 * Stores a paired UV sensor as a Realm object that syncs with a remote server, holding its
 * identity, naming, first-pairing calibration values and its latest scan's baseline and sun times.
 * Fetched sensors are merged into Realm by tagId so that a matching local, unsynced entry keeps
 * its local fields, and latestInstance re-reads the persisted copy by id.
 */
package us.ixdelin.uvsense.models

import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date
import java.util.UUID
import us.ixdelin.uvsense.extensions.epoch

open class Sensor(

        @PrimaryKey
        var id: String = UUID.randomUUID().toString(),

        open var tagId: String = "",

        open var name: String = "",

        open var location: String = "",

        open var firstPairingDate: Date? = null,

        open var veryFirstAdc0: Int = 0,

        open var initialReadingCache: Reading? = null,

        open var initialReadingCacheTimeInMillis: Long? = null,

        override var isSynced: Boolean = false,

        override var lastAddAttemptTime: Long = 0,

        override var externalId: Int = 0,

        var lastScanDate: Date = Date().epoch,

        var baselineAdc: Int? = null,

        var lastScanSunriseTime: Long? = null,

        var lastScanSunsetTime: Long? = null) : RealmObject(), RemotePersistable {

    /**
     * Fallback returned by sensorName when name is empty.
     */
    var defaultSensorName = "Default sensor"

    override fun saveToRealm() {
        save()
    }

    /**
     * Merges a sensor fetched from the server. If an unsynced local row with no external id shares
     * this tagId under a different id, this object takes that row's id, name, location and
     * calibration values, so save overwrites that row instead of adding a second one.
     */
    fun saveFetchedSensor() {
        // Nothing to save for sensors without an external id
        if (externalId == 0) return

        // Don't overwrite local data if already exists
        val existingSensor = Sensor().queryFirst { equalTo("tagId", tagId) }
        if (existingSensor != null && !existingSensor.isSynced && existingSensor.externalId == 0) {
            // This is a different local sensor with the same tagId.
            // Retain the old ID to update the old entry
            if (existingSensor.id != id) {
                id = existingSensor.id
                name = existingSensor.name
                location = existingSensor.location
                veryFirstAdc0 = existingSensor.veryFirstAdc0
                lastScanDate = existingSensor.lastScanDate
                baselineAdc = existingSensor.baselineAdc
                // Keeps the merged row flagged as not synced, matching the local entry it
                // replaces.
                isSynced = false
            }
        }

        save()
    }

    fun getLastReadingInformation() = UVSensorLocation.LastReadingInformation(
            lastScanDate,
            baselineAdc,
            lastScanSunriseTime,
            lastScanSunsetTime)

    /**
     * Re-reads this sensor's saved row by id; the !! throws if no row with that id has been saved.
     */
    override val latestInstance get() = Sensor().queryFirst { equalTo("id", id) }!!

    @Synchronized
    override fun shouldSendAddRequest() = super.shouldSendAddRequest()

    /**
     * An empty name yields "Default sensor"; any other name is returned unchanged.
     */
    val sensorName: String
        get() = if (name.isEmpty()) defaultSensorName else name
}
