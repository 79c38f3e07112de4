/*
 * Stores seasonal product steps in Realm, indexed by season and skin concern. It picks the
 * products for the current month's season and the default user's skin concern.
 */
package us.ixdelin.uvsense.models

import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.queryAll
import io.realm.RealmObject
import io.realm.annotations.Index
import java.util.Calendar

open class SeasonProduct(var step_number: Int=0,
                         @Index var season_id: Int=0,
                         @Index var skin_concern_id: String?=null,
                         var step_name: String?=null,
                         var name: String?=null,
                         var info: String?=null,
                         var url: String?=null,
                         var packshot_url: String?=null) : RealmObject() {

    companion object {

        /**
         * Recomputed on every read, querying all seasons and the matching products each time.
         */
        val seasonalProduct: List<SeasonProduct>
            get() {
                // Calendar months are zero-based, season months are one-based
                var month = Calendar.getInstance().get(Calendar.MONTH);
                month++
                val seasons = Season().queryAll();
                // The first season whose months contain the month wins; a season with null months
                // never matches.
                val currentSeason = seasons.find { it.months?.contains(month) ?: false}
                // With no matching season, season_id -1 is queried, for example when no season
                // lists month 7.
                return (SeasonProduct().query { this.equalTo("season_id", currentSeason?.id ?: -1).equalTo("skin_concern_id", User.getDefault()._getSkinConcern().skinConcernId) })
            }
    }
}
