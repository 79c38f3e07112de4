// Stand-in for the IP geolocation service (LocationApiService), the app's fallback when GPS gives no fix:
// answers one place, set by setPlace() or the system property "uvsense.ip.location" ("lat,lon,city,country,CC,zip").
package serverstubs

class IpLocationServer {
    class Place(val lat: Double, val lon: Double, val city: String, val country: String, val countryCode: String, val zip: String)

    @Volatile var place: Place = (System.getProperty("uvsense.ip.location") ?: "40.7128,-74.0060,New York,United States,US,10007")
            .split(',').let { Place(it[0].toDouble(), it[1].toDouble(), it[2], it[3], it[4], it[5]) }

    fun setPlace(lat: Double, lon: Double, city: String, country: String, countryCode: String, zip: String) {
        place = Place(lat, lon, city, country, countryCode, zip)
    }

    fun handle(r: Req): Resp {
        if (r.path != listOf("json")) return json(200, obj("status" to "fail", "message" to "invalid query", "query" to r.remote))
        val p = place
        return json(200, obj("status" to "success", "country" to p.country, "countryCode" to p.countryCode, "city" to p.city,
                "zip" to p.zip, "lat" to p.lat, "lon" to p.lon, "query" to r.remote))
    }
}
