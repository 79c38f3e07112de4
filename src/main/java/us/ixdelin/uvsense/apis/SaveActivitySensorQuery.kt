/*
 * Query filter that limits a Sensor lookup to rows whose tagId equals the given value.
 */
package us.ixdelin.uvsense.apis

import io.realm.RealmQuery

import us.ixdelin.uvsense.models.Sensor

internal class SaveActivitySensorQuery(private val tagId: String) : (RealmQuery<Sensor>) -> Unit {
    override fun invoke(query: RealmQuery<Sensor>) {
        query.equalTo("tagId", tagId)
    }
}
