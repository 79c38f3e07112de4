/*
 * Realm write transaction that seeds the given Realm through SeedDataManager, calling seedDataFor
 * with 90.
 */
package us.ixdelin.uvsense

import io.realm.Realm
import us.ixdelin.uvsense.utils.SeedDataManager

internal object BuildRealmConfigTransaction : Realm.Transaction {
    override fun execute(realm: Realm) {
        val seedDataManager = SeedDataManager(realm)
        seedDataManager.seedDataFor(90)
    }
}
