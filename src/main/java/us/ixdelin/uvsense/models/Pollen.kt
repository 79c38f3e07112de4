package us.ixdelin.uvsense.models

import android.os.Parcelable
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.UUID
import kotlinx.android.parcel.Parcelize
import us.ixdelin.uvsense.apis.pollenApi.PollenApi2Response
import us.ixdelin.uvsense.apis.pollenApi.PollenForecastData
import us.ixdelin.uvsense.extensions.isHighRiskPollen
import us.ixdelin.uvsense.utils.DateTimeUtil
import us.ixdelin.uvsense.utils.savePollenForecast

/**
 * Pollen level of one place and time: index is the highest level of the pollen types in types.
 */
@Parcelize
open class Pollen(
    @PrimaryKey var _ID: String = UUID.randomUUID().toString(),
    var index: Double = Float.MIN_VALUE.toDouble(),
    var types: RealmList<SpecificPollenInfo> = RealmList()
) : RealmObject(), Parcelable {

    val grassPollenCount: Int? get() = countOf(PollenType.GRASS)
    val treePollenCount: Int? get() = countOf(PollenType.TREE)
    val weedPollenCount: Int? get() = countOf(PollenType.WEED)

    // The types present, highest count first
    val topPollens: List<SpecificPollenInfo?>?
        get() = types.filter { it.pollenCount > 0 }.sortedByDescending { it.pollenCount }

    fun isHighRiskPollen() = index.isHighRiskPollen()

    private fun countOf(type: PollenType) = types.firstOrNull { it.pollenTypeId == type.id }?.pollenCount

    companion object {
        /**
         * Keeps the forecast, so later fetches can read the current period from it, and returns
         * the pollen of the current period.
         */
        fun getFromPollenApi2Response(response: PollenApi2Response): Pollen? {
            val forecast = response.vt1pollenforecast
            val data = PollenForecastData(DateTimeUtil.dateFromISOString(forecast.reportDate[0]),
                    forecast.grass, forecast.tree, forecast.weed)
            savePollenForecast(data)
            return data.getCurrentPollen()
        }

        // Null when no type has a level (negative values mark a missing level).
        fun getPollen(grass: Int, weed: Int, tree: Int): Pollen? {
            val max = maxOf(grass, weed, tree)
            if (max < 0) return null
            return Pollen(index = max.toDouble(), types = RealmList(SpecificPollenInfo.createGrassPollen(grass),
                    SpecificPollenInfo.createWeedPollen(weed), SpecificPollenInfo.createTreePollen(tree)))
        }
    }
}
