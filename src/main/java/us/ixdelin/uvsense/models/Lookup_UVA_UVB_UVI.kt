/*
 * Defines the stored lookup row and the queries that read it from the constant-data Realm. Each
 * query opens a Realm with UVPApp.realmConstDataConfig and closes it through use. It returns
 * copyFromRealm copies, so callers can keep rows after the close. The sorted queries give
 * calculateUVabi rows in ascending sza or ozone order, which its neighbour searches rely on.
 */
package us.ixdelin.uvsense.models

import io.realm.Realm
import io.realm.RealmObject
import io.realm.kotlin.where
import us.ixdelin.uvsense.UVPApp

/**
 * The class is open and every parameter has a default, which gives Realm a subclassable type with
 * a no-argument constructor.
 */
open class Lookup_UVA_UVB_UVI(var id: Int = 0,
                               var ozone :Double = 0.0,
                               var sza :Double = 0.0,
                               var uvi :Double = 0.0,
                               var uvb :Double = 0.0,
                               var uvb2: Double = 0.0,
                               var uva: Double = 0.0): RealmObject() {


    override fun toString(): String {
        return "ozone: $ozone, sza: $sza, uvi: $uvi, uvb: $uvb, uvb2: $uvb2, uva: $uva"
    }
    companion object {
        fun fetchFor(id: Int): Lookup_UVA_UVB_UVI? {
            Realm.getInstance(UVPApp.realmConstDataConfig).use { realm ->
                val result = realm.where<Lookup_UVA_UVB_UVI>().equalTo("id",id).findFirst()
                result ?: return null
                // copyFromRealm detaches the object, so it stays usable after use closes the
                // Realm.
                return realm.copyFromRealm(result)
            }
        }

        fun fetchFor(ozone: Double, sza: Double): List<Lookup_UVA_UVB_UVI> {
            // Exact Double equality is used, so a value that differs only by rounding finds no
            // rows.
            Realm.getInstance(UVPApp.realmConstDataConfig).use { realm ->
                val results = realm.where<Lookup_UVA_UVB_UVI>()
                        .equalTo("ozone",ozone)
                        .and()
                        .equalTo("sza", sza)
                        .findAll()

                return realm.copyFromRealm(results)
            }
        }

        /**
         * Ascending sza order lets the caller find the first row above a given sza.
         */
        fun fetchForOzone(ozone: Double): List<Lookup_UVA_UVB_UVI> {
            Realm.getInstance(UVPApp.realmConstDataConfig).use { realm ->
                val results = realm.where<Lookup_UVA_UVB_UVI>()
                        .equalTo("ozone",ozone)
                        .findAll()
                        .sort("sza")

                return realm.copyFromRealm(results)
            }
        }

        /**
         * Ascending ozone order serves the caller's ozone search.
         */
        fun fetchForSza(sza: Double): List<Lookup_UVA_UVB_UVI> {
            Realm.getInstance(UVPApp.realmConstDataConfig).use { realm ->
                val results = realm.where<Lookup_UVA_UVB_UVI>()
                        .equalTo("sza",sza)
                        .findAll()
                        .sort("ozone")

                return realm.copyFromRealm(results)
            }
        }

        fun fetchForMaxSmallerThan(ozone: Double, sza: Double): Lookup_UVA_UVB_UVI? {
            Realm.getInstance(UVPApp.realmConstDataConfig).use { realm ->
                val results = realm.where<Lookup_UVA_UVB_UVI>()
                        .lessThanOrEqualTo("ozone",ozone)
                        .and()
                        .lessThanOrEqualTo("sza", sza)
                        .findAll()

                results ?: return null
                if (results.isEmpty()) return null

                // No sort is applied, so last means last in Realm's own result order.
                return realm.copyFromRealm(results).last()
            }
        }

        /**
         * Also unsorted, so findFirst returns the first match in Realm's order, not necessarily
         * the nearest.
         */
        fun fetchForMinGreaterThan(ozone: Double, sza: Double): Lookup_UVA_UVB_UVI? {
            Realm.getInstance(UVPApp.realmConstDataConfig).use { realm ->
                val result = realm.where<Lookup_UVA_UVB_UVI>()
                        .greaterThanOrEqualTo("ozone",ozone)
                        .and()
                        .greaterThanOrEqualTo("sza", sza)
                        .findFirst()

                result ?: return null
                return realm.copyFromRealm(result)
            }
        }
    }
}
