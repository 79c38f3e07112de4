/*
 * Supplies a Realm query filter that keeps Sensor rows whose "id" equals sensorId.
 */
package us.ixdelin.uvsense.apis

import io.realm.RealmQuery
import us.ixdelin.uvsense.models.Sensor

internal class SensorIdQuery(val sensorId: String?): (RealmQuery<Sensor>) -> Unit {
    override fun invoke(query: RealmQuery<Sensor>) {
        query.equalTo("id", sensorId)
    }
}
