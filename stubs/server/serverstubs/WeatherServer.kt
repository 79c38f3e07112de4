// Stand-in for the weather forecast service (DarkSkyApiService): current conditions and 8 days of sun times for
// the requested latitude and longitude, computed (Sky) rather than fixed. Temperature in °F, humidity as a fraction,
// times in seconds; each day starts at midnight in LocalServers.zone, as the app matches it with its own day.
package serverstubs

import kotlin.math.round

class WeatherServer(private val servers: LocalServers) {
    private val icons = listOf("clear-day" to "clear-night", "partly-cloudy-day" to "partly-cloudy-night", "cloudy" to "cloudy", "rain" to "rain")
    private val summaries = listOf("Clear", "Partly Cloudy", "Overcast", "Rain")

    private fun r(x: Double, digits: Int = 2) = round(x * Math.pow(10.0, digits.toDouble())) / Math.pow(10.0, digits.toDouble())
    private fun f(c: Double) = r(c * 9 / 5 + 32)

    fun handle(r: Req): Resp {
        if (r.method != "GET" || r.path.size != 3 || r.path[0] != "forecast") return notFound()
        val at = r.path[2].split(',')
        val lat = at[0].toDouble()
        val lon = at[1].toDouble()
        val now = at.getOrNull(2)?.toLong()?.times(1000) ?: servers.now()
        val clouds = Sky.cloudiness(now, lat, lon)
        val daily = (0 until 8).map { d ->
            val start = Sky.startOfDay(now, servers.zone, d)
            val (rise, set) = Sky.riseSet(start, lat, lon)
            val noon = (rise + set) / 2
            val c = Sky.cloudiness(noon, lat, lon)
            obj("time" to start / 1000, "summary" to summaries[c], "icon" to icons[c].first, "sunriseTime" to rise / 1000,
                    "sunsetTime" to set / 1000, "uvIndex" to Sky.uvIndex(noon, lat, lon), "uvIndexTime" to noon / 1000,
                    "temperatureHigh" to f(Sky.temperature(start + 15 * 3600000L - (lon / 15 * 3600000).toLong(), lat, lon)),
                    "temperatureLow" to f(Sky.temperature(start + 4 * 3600000L - (lon / 15 * 3600000).toLong(), lat, lon)))
        }
        val currently = obj("time" to now / 1000, "summary" to summaries[clouds],
                "icon" to icons[clouds].let { if (Sky.cosZenith(now, lat, lon) > 0) it.first else it.second },
                "temperature" to f(Sky.temperature(now, lat, lon)), "humidity" to r(Sky.humidity(now, lat, lon)),
                "uvIndex" to Sky.uvIndex(now, lat, lon), "ozone" to r(Sky.ozone(now, lat), 1), "cloudCover" to r(clouds / 3.0))
        return json(200, obj("latitude" to lat, "longitude" to lon, "timezone" to servers.zone.id,
                "offset" to servers.zone.getOffset(now) / 3600000.0, "currently" to currently, "daily" to obj("data" to daily)))
    }
}
