/*
 * Converts environment readings between the cached LocationData model and the EnvConditions,
 * AirQuality and Pollen API models, in both directions. On the way out,
 * locationDataCacheToApiModel needs conditions, pollutants and pollen all present, then hands each
 * part to a private helper. On the way in, apiModelToLocationDataCache builds a new LocationData
 * and fills it through the public apiModelTo functions, one per cached section. Fields mostly keep
 * their names; aqi maps to baqi and pollen index to pollenLevel, and timestamps pass through
 * DateTimeUtil ISO strings.
 */
package us.ixdelin.uvsense.apis.mbaasApi.models.interactions

import com.google.gson.annotations.SerializedName

import io.realm.RealmList

import us.ixdelin.uvsense.models.Conditions
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.Pollutants
import us.ixdelin.uvsense.models.SpecificPollenInfo
import us.ixdelin.uvsense.utils.DateTimeUtil

/**
 * date and pollen have no defaults and airQuality is nullable, so a payload without air quality
 * can still be read back into the cache.
 */
data class EnvConditions(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("address")
    val address: String = "",
    @SerializedName("date")
    val date: String,
    @SerializedName("temperature")
    val temperature: Double = Float.MIN_VALUE.toDouble(),
    @SerializedName("humidity")
    val humidity: Double = Float.MIN_VALUE.toDouble(),
    @SerializedName("uv_index")
    val uvIndex: Double = Float.MIN_VALUE.toDouble(),
    @SerializedName("weather_description")
    val weatherDescription: String = "",
    @SerializedName("air_quality")
    val airQuality: AirQuality?,
    @SerializedName("pollen")
    val pollen: Pollen
)

private fun pollutantsToApiModel(pollutants: Pollutants): AirQuality {
    /**
     * Positional arguments follow AirQuality's declaration order, so pollutants.aqi lands in baqi.
     */
    return AirQuality(pollutants.aqi, pollutants.co, pollutants.no2, pollutants.o3, pollutants.pm10, pollutants.pm25, pollutants.so2)
}

fun locationDataCacheToApiModel(locationData: LocationData): EnvConditions? {
    // If any of the three sections is missing, the result is null rather than a partial payload;
    // the branch then reads each checked property with !!.
    return if (locationData.conditions != null && locationData.pollutants != null && locationData.pollen != null) {
        EnvConditions(
            id = locationData._ID,
            address = locationData.address,
            date = DateTimeUtil.isoStringFromDate(locationData.lastLocationTime),
            temperature = locationData.conditions!!.temperature,
            humidity = locationData.conditions!!.humidity,
            uvIndex = locationData.conditions!!.uvIndex,
            weatherDescription = locationData.conditions!!.weather,
            airQuality = pollutantsToApiModel(locationData.pollutants!!),
            pollen = pollenToApiModel(locationData.pollen!!)
        )
    } else {
        null
    }
}

private fun pollenToApiModel(pollen: us.ixdelin.uvsense.models.Pollen): Pollen {
    return Pollen(
        pollenLevel = pollen.index,
        grassPollen = pollen.grassPollenCount?.toDouble(),
        treePollen = pollen.treePollenCount?.toDouble(),
        weedPollen = pollen.weedPollenCount?.toDouble())
}

fun apiModelToPollutants(airQuality: AirQuality): Pollutants {
    return Pollutants(co = airQuality.co, no2 = airQuality.no2, o3 = airQuality.o3, pm10 = airQuality.pm10, pm25 = airQuality.pm25, so2 = airQuality.so2, aqi = airQuality.baqi)
}

fun apiModelToConditions(envConditions: EnvConditions): Conditions {
    return Conditions(
        temperature = envConditions.temperature,
        humidity = envConditions.humidity,
        uvIndex = envConditions.uvIndex,
        weather = envConditions.weatherDescription
    )
}

fun apiModelToPollen(pollen: Pollen): us.ixdelin.uvsense.models.Pollen {
    // Only counts present in the payload become entries, added in grass, tree, weed order; toInt
    // truncates, so 12.7 becomes 12.
    val cachePollens = RealmList<SpecificPollenInfo>()
    if (pollen.grassPollen != null) {
        cachePollens.add(SpecificPollenInfo.createGrassPollen(pollen.grassPollen.toInt()))
    }
    if (pollen.treePollen != null) {
        cachePollens.add(SpecificPollenInfo.createTreePollen(pollen.treePollen.toInt()))
    }
    if (pollen.weedPollen != null) {
        cachePollens.add(SpecificPollenInfo.createWeedPollen(pollen.weedPollen.toInt()))
    }
    return us.ixdelin.uvsense.models.Pollen(
        index = pollen.pollenLevel ?: Float.MIN_VALUE.toDouble(),
        types = cachePollens
    )
}

fun apiModelToLocationDataCache(envConditions: EnvConditions): LocationData {
    val locationData =  LocationData()
    locationData.address = envConditions.address
    // A null airQuality leaves pollutants null instead of filling in default values.
    locationData.pollutants = envConditions.airQuality?.let { apiModelToPollutants(it) }
    locationData.conditions = apiModelToConditions(envConditions)
    locationData.pollen = apiModelToPollen(envConditions.pollen)
    // The ISO date string is parsed, and the parsed value's time is stored as the last location
    // time.
    locationData.lastLocationTime = DateTimeUtil.dateFromISOString(envConditions.date).time
    return locationData
}
