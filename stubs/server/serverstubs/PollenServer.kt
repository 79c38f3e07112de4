// Stand-in for the pollen forecast service (PollenApi2Service, "v2/turbo/vt1pollenforecast"): 15 days of
// day and night periods (starting with tonight after 19:00 in LocalServers.zone) of grass, tree and weed pollen
// indexes 0..4, computed from the requested place and the season: tree in spring, grass in early summer, weed
// in late summer (shifted half a year in the south), low all year in the tropics, none near the poles.
package serverstubs

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt

class PollenServer(private val servers: LocalServers) {
    // season day of the peak and its spread (days), per type
    private val seasons = mapOf("tree" to (110.0 to 35.0), "grass" to (160.0 to 40.0), "weed" to (240.0 to 30.0))

    fun index(type: String, ms: Long, lat: Double, lon: Double): Int {
        val (peak, spread) = seasons.getValue(type)
        val d = abs(Sky.seasonDay(ms, lat) - peak).let { min(it, 365.2422 - it) }
        var level = exp(-d * d / (2 * spread * spread))
        if (abs(lat) < 20) level = 0.3 + 0.4 * level
        if (abs(lat) > 66) level = 0.0
        val place = 0.5 + Sky.noise(floor(lat * 2), floor(lon * 2), type.length.toDouble())
        val weather = 0.8 + 0.4 * Sky.noise(lat, lon, Sky.dayIndex(ms), type.length.toDouble())
        return (4 * level * place * weather * (if (Sky.cloudiness(ms, lat, lon) == 3) 0.5 else 1.0)).roundToInt().coerceIn(0, 4)
    }

    fun handle(r: Req): Resp {
        if (r.method != "GET" || r.path != listOf("v2", "turbo", "vt1pollenforecast")) return notFound()
        val at = r.query["geocode"]?.split(',')?.mapNotNull { it.toDoubleOrNull() }
        if (at == null || at.size != 2) return json(400, obj("error" to "geocode lat,lon is required"))
        val now = servers.now()
        val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).apply { timeZone = servers.zone }
        val evening = now >= Sky.startOfDay(now, servers.zone) + 19 * 3600000L
        // periods: (day, isNight), the day's period starting at 7:00 and the night's at 19:00
        val periods = (0 until 15).flatMap { listOf(it to false, it to true) }.drop(if (evening) 1 else 0)
        val starts = periods.map { (d, night) -> Sky.startOfDay(now, servers.zone, d) + (if (night) 19 else 7) * 3600000L }
        val forecast = obj("reportDate" to starts.map { fmt.format(Date(it)) },
                *seasons.keys.map { type ->
                    type to periods.indices.map { i -> (index(type, starts[i] + 5 * 3600000L, at[0], at[1]) - (if (periods[i].second) 1 else 0)).coerceAtLeast(0) }
                }.toTypedArray())
        return json(200, obj("id" to r.query["geocode"], "vt1pollenforecast" to forecast))
    }
}
