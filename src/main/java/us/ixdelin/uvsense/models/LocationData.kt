/*
 * Persists environmental readings for a location as Realm rows, and keeps one row, keyed by
 * DEFAULT_CACHE_ID, as a one-hour cache of the latest location, zip, address, conditions,
 * pollutants and pollen. The companion properties read that row through cache() and return a field
 * only while its paired timestamp is non-zero and younger than CACHE_TTL_MS; writing a field
 * stamps the current time and saves the row. refreshLocationCache chains a location lookup into a
 * network fetch and reports back through optional callbacks. The two trend methods turn stored
 * rows whose lastLocationTime falls in a time window into either a single day summary or per-day
 * risk counts and min/max ranges.
 */
package us.ixdelin.uvsense.models

import android.location.Location
import android.os.Parcelable
import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Calendar
import kotlinx.android.parcel.Parcelize
import us.ixdelin.uvsense.apis.NetworkDataWrapper
import us.ixdelin.uvsense.apis.mbaasApi.models.interactions.Interactable
import us.ixdelin.uvsense.apis.mbaasApi.models.interactions.InteractionType
import us.ixdelin.uvsense.controllers.trends.TrendAggregatedDayData
import us.ixdelin.uvsense.controllers.trends.TrendDayData
import us.ixdelin.uvsense.extensions.between
import us.ixdelin.uvsense.extensions.date
import us.ixdelin.uvsense.extensions.yyyyMMDD
import us.ixdelin.uvsense.extensions.isHighRiskAQI
import us.ixdelin.uvsense.extensions.isHighRiskPollen
import us.ixdelin.uvsense.extensions.isHighRiskUvIndex
import us.ixdelin.uvsense.extensions.isValueExtreme
import us.ixdelin.uvsense.extensions.toCalendar
import us.ixdelin.uvsense.locationHelper.LocationError
import us.ixdelin.uvsense.locationHelper.LocationInfo
import us.ixdelin.uvsense.utils.getTempInSelectedUnit

/**
 * Each reading is paired with a last...Time field in epoch milliseconds, where zero means never
 * set and the cache getters treat it as absent. The _ID default equals DEFAULT_CACHE_ID, so an
 * instance whose _ID is left unchanged carries the cache row's primary key.
 */
@Parcelize
open class LocationData(
    @PrimaryKey
    var _ID: String = "__default__cache__",
    var lat: Double = 0.0,
    var lng: Double = 0.0,
    var lastLocationTime: Long = 0,
    var zip: String = "",
    var lastZipTime: Long = 0,
    var address: String = "",
    var lastAddressTime: Long = 0,
    var conditions: Conditions? = null,
    var lastConditionsTime: Long = 0,
    var pollutants: Pollutants? = null,
    var lastPollutantsTime: Long = 0,
    var pollen: Pollen? = null,
    var lastPollenTime: Long = 0,
    override var isSynced: Boolean = false,
    override var lastAddAttemptTime: Long = 0,
    override var externalId: Int = 0
) : RealmObject(), Interactable, RemotePersistable, Parcelable {
    /**
     * Every instance reports ENV_CONDITIONS, whether it is the cache row or not.
     */
    override fun getInteractionType(): InteractionType {
        return InteractionType.ENV_CONDITIONS
    }

    /**
     * Saves through the krealmextensions save() for this object, which is keyed by the _ID primary
     * key.
     */
    override fun saveToRealm() {
        save()
    }

    /**
     * Each risk check returns false when its reading is null, so missing data never counts as high
     * risk.
     */
    fun isHighRiskUvIndex(): Boolean {
        return conditions?.isHighRiskUvIndex ?: false
    }

    fun isHighRiskPollen(): Boolean {
        return pollen?.isHighRiskPollen() ?: false

    }

    fun isHighRiskAQI(): Boolean {
        return pollutants?.isHighRiskAQI() ?: false
    }

    @Synchronized
    override fun shouldSendAddRequest(): Boolean {
        return super.shouldSendAddRequest()
    }

    /**
     * Re-reads the stored row with this object's _ID. If no row exists, it returns a fresh default
     * instance, whose _ID is the cache ID rather than this one's.
     */
    override val latestInstance: LocationData get() {
        val newInstance: LocationData? = LocationData().queryFirst { equalTo("_ID", this@LocationData._ID) }
        return newInstance ?: LocationData()
    }

    /**
     * Leaves out zip, pollen and the sync fields.
     */
    override fun toString(): String {
        return "lat: ${lat}, lng: ${lng}, address: ${address}, lastAddressTime: ${lastAddressTime}," +
                " conditions: ${conditions}, pollutants: ${pollutants}"
    }
    companion object {

        /**
         * Because this is a var, changing it sends every later cache() lookup, and so every cached
         * getter and setter, to a different row.
         */
        var DEFAULT_CACHE_ID = "__default__cache__"
        /**
         * One hour in milliseconds. A field counts as fresh only while now minus its timestamp is
         * strictly below this value.
         */
        val CACHE_TTL_MS = 3600000

        /**
         * Returns the first stored row with the cache ID, or else creates, saves and returns a new
         * one, so callers always get an instance. Each call runs a fresh query.
         */
        fun cache(): LocationData {
            val caches = LocationData().query { equalTo("_ID", DEFAULT_CACHE_ID) }
            if (caches.size > 0)
                return caches[0]

            val cacheInstance = LocationData()
            cacheInstance._ID = DEFAULT_CACHE_ID
            cacheInstance.save()
            return cacheInstance
        }

        var cachedLocation: Location?
            get() {
                val cachedInstance = cache()
                // Example: a location stored at 10:00:00 is returned at 10:59:59 (3,599,000 ms
                // old), but at 11:00:00 its age equals the TTL and the getter yields null. The
                // Location is rebuilt with an empty provider name and only latitude and longitude.
                if (cachedInstance!!.lastLocationTime > 0 &&
                    System.currentTimeMillis() - cachedInstance!!.lastLocationTime
                    < CACHE_TTL_MS) {
                    val location = Location("")
                    location.latitude = cachedInstance!!.lat
                    location.longitude = cachedInstance!!.lng
                    return location
                }
                return null
            }
            set(cachedLastLocation) {
                // A null assignment is ignored rather than clearing the cache, as in every setter
                // below, so the old value stays until it expires.
                if (cachedLastLocation == null)
                    return
                val cachedInstance = cache()
                cachedInstance?.lat = cachedLastLocation.latitude
                cachedInstance?.lng = cachedLastLocation.longitude
                cachedInstance?.lastLocationTime = System.currentTimeMillis()
                cachedInstance?.save()
            }

        var cachedZip: String?
            get() {
                val cachedInstance = cache()
                // Only the timestamp is checked, so a zip saved as an empty string is still
                // returned while fresh.
                if (cachedInstance!!.lastZipTime > 0 &&
                    System.currentTimeMillis() - cachedInstance!!.lastZipTime
                    < CACHE_TTL_MS) {
                    return cachedInstance!!.zip
                }
                return null
            }
            set(cachedZip) {
                if (cachedZip == null)
                    return
                val cachedInstance = cache()
                cachedInstance?.zip = cachedZip
                cachedInstance?.lastZipTime = System.currentTimeMillis()
                cachedInstance?.save()
            }

        var cachedAddress: String?
            get() {
                val cachedInstance = cache()
                if (cachedInstance!!.lastAddressTime > 0 &&
                    System.currentTimeMillis() - cachedInstance!!.lastAddressTime
                    < CACHE_TTL_MS) {
                    return cachedInstance!!.address
                }
                return null
            }
            set(cachedAddress) {
                if (cachedAddress == null)
                    return
                val cachedInstance = cache()
                cachedInstance?.address = cachedAddress
                cachedInstance?.lastAddressTime = System.currentTimeMillis()
                cachedInstance?.save()
            }

        var cachedCondtions: Conditions?
            get() {
                val cachedInstance = cache()
                // Unlike the string getters, the object getters also require the field itself to
                // be non-null.
                if (cachedInstance!!.conditions != null &&
                    cachedInstance!!.lastConditionsTime > 0 &&
                    System.currentTimeMillis() - cachedInstance!!.lastConditionsTime
                    < CACHE_TTL_MS) {
                    return cachedInstance!!.conditions
                }
                return null
            }
            set(cachedConditions) {
                if (cachedConditions == null)
                    return
                val cachedInstance = cache()
                cachedInstance?.conditions = cachedConditions
                cachedInstance?.lastConditionsTime = System.currentTimeMillis()
                cachedInstance?.save()
            }

        var cachedPollutants: Pollutants?
            get() {
                val cachedInstance = cache()
                if (cachedInstance!!.pollutants != null &&
                    cachedInstance!!.lastPollutantsTime > 0 &&
                    System.currentTimeMillis() - cachedInstance!!.lastPollutantsTime
                    < CACHE_TTL_MS) {
                    return cachedInstance!!.pollutants
                }
                return null
            }
            set(cachedPollutants) {
                if (cachedPollutants == null)
                    return
                val cachedInstance = cache()
                cachedInstance?.pollutants = cachedPollutants
                cachedInstance?.lastPollutantsTime = System.currentTimeMillis()
                cachedInstance?.save()
            }

        var cachedPollen: Pollen?
            get() {
                val cachedInstance = cache()
                if (cachedInstance!!.pollen != null &&
                    cachedInstance!!.lastPollenTime > 0 &&
                    System.currentTimeMillis() - cachedInstance!!.lastPollenTime
                    < CACHE_TTL_MS) {
                    return cachedInstance!!.pollen
                }
                return null
            }
            set(cachedPollen) {
                if (cachedPollen == null)
                    return
                val cachedInstance = cache()
                cachedInstance?.pollen = cachedPollen
                cachedInstance?.lastPollenTime = System.currentTimeMillis()
                cachedInstance?.save()
            }

        /**
         * Gets the device location through LocationInfo, then passes it to
         * NetworkDataWrapper.getData. onSuccess fires only from the getData callback, and a
         * location error goes to onFailure. Both callbacks are optional.
         */
        fun refreshLocationCache(onSuccess: (() -> Unit)? = null, onFailure: ((error: LocationError)-> Unit)? = null) {
            val locationInfo = LocationInfo()
            locationInfo.getLocationInfo(onSuccess = { location ->
                val networkRequest =  NetworkDataWrapper()
                networkRequest.getData(location) {
                    onSuccess?.invoke()
                }
            }, onError = { locationError ->
                onFailure?.invoke(locationError)
            })
        }

        /**
         * Values flagged by isValueExtreme are returned unconverted, so a -Double.MAX_VALUE
         * placeholder is not run through the unit conversion and keeps its sentinel value.
         */
        fun checkTempAndGetInSelectedUnit(tempInFahrenheit: Double):Double  {
            if (tempInFahrenheit.isValueExtreme())
                return tempInFahrenheit
            else
                return getTempInSelectedUnit(tempInFahrenheit)
        }

        /**
         * Builds one TrendDayData for the window from afterTime to beforeTime. When the between
         * extension places the current time inside the window, it uses the live cache; otherwise
         * it scans stored rows. Missing readings come back as sentinels, not null.
         */
        fun getLocationDayData(afterTime: Long, beforeTime: Long): TrendDayData {
            val start = afterTime.toCalendar()
            val end = beforeTime.toCalendar()
            val current = Calendar.getInstance()
            if(current.between(start,end)){
                // Values come from the cache getters, so any reading older than an hour falls back
                // to -Double.MAX_VALUE, or -Int.MAX_VALUE for AQI. Temperature is already in the
                // selected unit here.
                return TrendDayData(
                    cachedCondtions?.uvIndex ?: -Double.MAX_VALUE,
                    cachedPollen?.index ?: -Double.MAX_VALUE,
                    cachedPollutants?.aqi ?: -Int.MAX_VALUE,
                    cachedCondtions?.tempInSelectedUnit ?: -Double.MAX_VALUE,
                    cachedCondtions?.humidity ?: -Double.MAX_VALUE )
            }else {
                // Rows are matched on lastLocationTime, so only rows whose location timestamp
                // falls in the window take part.
                val pastUVDays = LocationData().query { between("lastLocationTime", afterTime, beforeTime) }
                var maxUvIndex = -Double.MAX_VALUE
                var maxTemp = -Double.MAX_VALUE
                var maxHumidity = -Double.MAX_VALUE
                var pollenPast =  -Double.MAX_VALUE
                // AQI starts at Int.MAX_VALUE and keeps the smallest value, while the other
                // readings keep the largest. Rows without pollutants contribute Int.MAX_VALUE and
                // so never replace a real AQI. Example: two rows with UV 4.0 and 7.5 and AQI 60
                // and 40 give maxUvIndex 7.5 and aqi 40.
                var aqi = Int.MAX_VALUE
                if (pastUVDays.isNotEmpty()) {
                    //get max uv for that day
                    for (dayLocationData in pastUVDays) {
                        val uv = dayLocationData.conditions?.uvIndex ?: -Double.MAX_VALUE
                        if (uv > maxUvIndex) maxUvIndex = uv
                        val pollen = dayLocationData.pollen?.index ?: -Double.MAX_VALUE
                        if (pollen > pollenPast) pollenPast = pollen
                        val localPollutantsAQI = dayLocationData.pollutants?.aqi ?: Int.MAX_VALUE
                        // Raw temperature is compared here and converted once, after the loop.
                        val temp: Double = dayLocationData.conditions?.temperature ?:-Double.MAX_VALUE
                        if (temp > maxTemp) maxTemp = temp
                        if (localPollutantsAQI < aqi) aqi = localPollutantsAQI
                        val humidity: Double = dayLocationData.conditions?.humidity ?: -Double.MAX_VALUE
                        if (humidity > maxHumidity) maxHumidity = humidity
                    }
                }
                // If no row matched, every reading is still its starting value: -Double.MAX_VALUE
                // for the doubles and Int.MAX_VALUE for AQI.
                return TrendDayData(maxUvIndex, pollenPast, aqi, checkTempAndGetInSelectedUnit(maxTemp), maxHumidity)
            }
        }

        /**
         * Summarises a multi-day window. Rows are grouped by day, and each day is reduced to one
         * value per reading with the same max/min rules as getLocationDayData. Days are then
         * counted as low or high risk, and the daily temperature and humidity values feed overall
         * min/max ranges.
         */
        fun getLocationNonDayData(afterTime: Long, beforeTime: Long): TrendAggregatedDayData {
            val pastUVDays = LocationData().query { between("lastLocationTime", afterTime, beforeTime) }
            // The key is the yyyyMMDD form of the row's date, so rows that map to the same key are
            // reduced together. groupBy keeps keys in first-seen order.
            val orderedList = pastUVDays.groupBy {
                it.lastLocationTime.date.yyyyMMDD
            }

            var countUVlow = 0
            var countUVhigh = 0
            var countAqiLow = 0
            var countAqiHigh = 0
            var countPollenLow = 0
            var countPollenHigh = 0
            var maxHumidity: Double = -Double.MAX_VALUE
            var minHumidity: Double = Double.MAX_VALUE
            var maxTemp: Double = -Double.MAX_VALUE
            var minTemp: Double = Double.MAX_VALUE
            for (item in orderedList.keys) {
                val list = orderedList[item]
                // groupBy never produces an empty group, so this check only guards against a null
                // lookup.
                if (!list.isNullOrEmpty()) {
                    var daymaxUvIndex = -Double.MAX_VALUE
                    var daymaxPollenIndex = -Double.MAX_VALUE
                    var daymaxTemp: Double = -Double.MAX_VALUE
                    var daymaxHumidity: Double = -Double.MAX_VALUE
                    var daymaxAQI = Int.MAX_VALUE
                    for (dayLocationData in list) {
                        val uv = dayLocationData.conditions?.uvIndex ?: -Double.MAX_VALUE
                        if (uv > daymaxUvIndex) daymaxUvIndex = uv

                        val pollen = dayLocationData.pollen?.index ?: -Double.MAX_VALUE
                        if (pollen > daymaxPollenIndex) daymaxPollenIndex = pollen

                        val localAQI = dayLocationData.pollutants?.aqi ?: Int.MAX_VALUE
                        if (localAQI < daymaxAQI) daymaxAQI = localAQI

                        val localTemp = dayLocationData.conditions?.temperature ?: -Double.MAX_VALUE
                        if (localTemp > daymaxTemp) daymaxTemp = localTemp

                        val localHumidity = dayLocationData.conditions?.humidity ?: -Double.MAX_VALUE
                        if (localHumidity > daymaxHumidity) daymaxHumidity = localHumidity
                    }

                    // A day whose readings were all missing keeps its sentinel; if isValueExtreme
                    // flags that sentinel, the day is counted in neither bucket. Example: three
                    // days with daily UV maxima 2, 8 and none give one low and one high count, if
                    // isHighRiskUvIndex accepts 8 but not 2.
                    if (!daymaxUvIndex.isValueExtreme()) {
                        if (daymaxUvIndex.isHighRiskUvIndex())
                            countUVhigh++
                        else
                            countUVlow++
                    }

                    if (!daymaxPollenIndex.isValueExtreme()) {
                        if (daymaxPollenIndex.isHighRiskPollen())
                            countPollenHigh++
                        else
                            countPollenLow++
                    }

                    if (!daymaxAQI.isValueExtreme()) {
                        if (daymaxAQI.isHighRiskAQI())
                            countAqiHigh++
                        else
                            countAqiLow++
                    }

                    // Temperature and humidity ranges are built from each day's maximum, so
                    // minTemp is the coolest daily high, not the coolest single reading.
                    if (!daymaxTemp.isValueExtreme()) {
                        if (daymaxTemp < minTemp)
                            minTemp = daymaxTemp
                        if (daymaxTemp > maxTemp)
                            maxTemp = daymaxTemp
                    }

                    if (!daymaxHumidity.isValueExtreme()) {
                        if (daymaxHumidity < minHumidity)
                            minHumidity = daymaxHumidity
                        if (daymaxHumidity > maxHumidity)
                            maxHumidity = daymaxHumidity
                    }
                }
            }
            // With no usable days, the ranges keep their starting values (min Double.MAX_VALUE,
            // max -Double.MAX_VALUE), and the temperatures skip unit conversion only where
            // isValueExtreme flags them.
            return TrendAggregatedDayData(
                Pair(countUVlow, countUVhigh),
                Pair(countPollenLow, countPollenHigh),
                Pair(countAqiLow, countAqiHigh),
                Pair(checkTempAndGetInSelectedUnit(minTemp), checkTempAndGetInSelectedUnit(maxTemp)),
                Pair(minHumidity, maxHumidity))
        }
    }
}
