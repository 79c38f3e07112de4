package us.ixdelin.uvsense.models

import android.os.Parcelable
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.android.parcel.Parcelize
import us.ixdelin.uvsense.extensions.isHighRiskUvDose

@Parcelize
open class AggregateDayData(
    @PrimaryKey var _ID: String = UUID.randomUUID().toString(),
    var date: Date = Date(),
    var address: String = "",

    //-----Entry sum results-----//
    var totalUV: Float = 0.0f,
    var totalUVA: Float = 0.0f,
    var totalUVB: Float = 0.0f,

    //-----Average conditions-----//
    var avgConditions: Conditions? = null,
    var avgPollutants: Pollutants? = null,
    var avgPollen: Pollen? = null,

    //----- Descriptive conditions-----//
    var uvIndexMin: Double? = null,
    var uvIndexMax: Double? = null,

    var pollenMin: Double? = null,
    var pollenMax: Double? = null,

    var aqiMin: Int? = null,
    var aqiMax: Int? = null,

    var tempMin: Double? = null,
    var tempMax: Double? = null,

    var humidityMin: Double? = null,
    var humidityMax: Double? = null,

    var uvEntries: RealmList<RealmEntry>? = null,
    var activities: RealmList<PerformedActivity>? = null,

    var numOfReadingPairs: Int = 0
) : RealmObject(), Parcelable {

   //Total UV Exposure Percentage, not clamped
   val totalUVExposure: Int
      get() {
         // roundToInt throws on NaN, so a NaN total is reset to 0 in the stored field itself;
         // reading this getter mutates the object.
         if (totalUV.isNaN()){
            totalUV = 0f
         }
         // Example: totalUV 150 with maxSunStock 300 gives 50; 450 gives 150, since nothing clamps
         // it.
         return ((totalUV / User.default._getSkinTone().maxSunStock) * 100).roundToInt()
      }

   //Total UVA Exposure Percentage, returns 0..100
   val totalUVAPercent: Int
      get() {
         if (totalUVA.isNaN()){
            totalUVA = 0f
         }
         // Same NaN reset as above, but the result is clamped, so 120 becomes 100.
         val percent = ((totalUVA / User.default._getSkinTone().maxSunStockUva) * 100).roundToInt()
         return if (percent < 0) 0 else if (percent > 100) 100 else percent
      }

   //Total UVB Exposure Percentage, returns 0..100
   val totalUVBPercent: Int
      get() {
         if (totalUVB.isNaN()){
            totalUVB = 0f
         }
         val percent = ((totalUVB / User.default._getSkinTone().maxSunStockUvb) * 100).roundToInt()
         return if (percent < 0) 0 else if (percent > 100) 100 else percent
      }

   /**
    * Uses the unclamped exposure, so doses above 100 percent still count.
    */
   val isHighRiskUvDose get() = totalUVExposure.isHighRiskUvDose

}
