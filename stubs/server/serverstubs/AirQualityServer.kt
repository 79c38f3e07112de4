// Stand-in for the air-quality service (BreezoMeterApiService, "baqi/"): pollutant concentrations computed from
// the requested place (a fixed urban level per ~10 km cell) and its local hour (traffic peaks, afternoon ozone),
// and the index from them (100 clean .. 0 worst) with the dominant pollutant.
package serverstubs

import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.round

class AirQualityServer(private val servers: LocalServers) {
    // name, description, units, level at which the index reaches 0
    private val kinds = listOf(
            arrayOf("co", "Carbon monoxide", "ppm", 10.0), arrayOf("no2", "Nitrogen dioxide", "ppb", 100.0),
            arrayOf("o3", "Ozone", "ppb", 150.0), arrayOf("pm10", "Inhalable particulate matter (<10µm)", "ug/m3", 150.0),
            arrayOf("pm25", "Fine particulate matter (<2.5µm)", "ug/m3", 75.0), arrayOf("so2", "Sulfur dioxide", "ppb", 75.0))

    fun handle(r: Req): Resp {
        if (r.method != "GET" || r.path != listOf("baqi")) return notFound()
        val lat = r.query["lat"]?.toDoubleOrNull() ?: return json(400, obj("error" to "lat is required"))
        val lon = r.query["lon"]?.toDoubleOrNull() ?: return json(400, obj("error" to "lon is required"))
        val now = servers.now()
        val urban = Sky.noise(floor(lat * 10), floor(lon * 10))
        val h = Sky.solarHour(now, lon)
        val traffic = 0.5 + exp(-(h - 8) * (h - 8) / 4) + exp(-(h - 18) * (h - 18) / 4)
        val sun = Sky.cosZenith(now, lat, lon).coerceAtLeast(0.0)
        val pm25 = 4 + 30 * urban * traffic
        val values = doubleArrayOf(0.2 + 0.8 * urban * traffic, 5 + 40 * urban * traffic, 15 + 35 * sun + 10 * (1 - urban),
                1.6 * pm25 + 3, pm25, 1 + 8 * urban)
        val shares = values.indices.map { values[it] / (kinds[it][3] as Double) }
        val worst = shares.indices.maxByOrNull { shares[it] }!!
        val pollutants = obj(*kinds.indices.map { i ->
            kinds[i][0] as String to obj("pollutant_description" to kinds[i][1], "units" to kinds[i][2], "concentration" to round(values[i] * 100) / 100)
        }.toTypedArray())
        val baqi = round(100 * (1 - shares[worst])).toInt().coerceIn(0, 100)
        return json(200, obj("datetime" to java.time.Instant.ofEpochMilli(now).toString(), "data_valid" to true,
                "breezometer_aqi" to baqi, "dominant_pollutant_canonical_name" to kinds[worst][0],
                "dominant_pollutant_description" to kinds[worst][1], "pollutants" to pollutants))
    }
}
