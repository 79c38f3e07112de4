// Stand-in for the app's remote services, all behind one HTTP server on 127.0.0.1 (an ephemeral port).
// ApiHelper.createRequestInterceptorClient sends each request to http://127.0.0.1:<port>/<original host>/<path>
// when the system property "uvsense.local.port" is set; start() sets it and stop() clears it. Each original
// host is routed to the stand-in for that service; what they are sent is kept in memory for tests to read.
package serverstubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.TimeZone
import java.util.concurrent.Executors

internal val gson = Gson()

/** One request, the original host taken off its path. */
class Req(val method: String, val path: List<String>, val query: Map<String, String>, private val headers: Headers,
          val body: ByteArray, val remote: String) {
    fun header(name: String): String? = headers.getFirst(name)
    val text: String get() = String(body, Charsets.UTF_8)
    val json: JsonObject get() = JsonParser().parse(text).asJsonObject
}

class Resp(val code: Int, val body: String? = null, val headers: Map<String, String> = emptyMap(),
           val type: String = "application/json")

internal fun obj(vararg fields: Pair<String, Any?>) = JsonObject().apply { fields.forEach { add(it.first, gson.toJsonTree(it.second)) } }
internal fun json(code: Int, body: Any?, headers: Map<String, String> = emptyMap()) = Resp(code, gson.toJson(body), headers)
internal fun notFound(message: String = "Not Found") = json(404, obj("error" to message))

class LocalServers(dataDir: File = File(System.getProperty("uvsense.server.data", "stubs/server/data"))) {
    /** The servers' "now"; the launcher may move it along with the device's clock. */
    @Volatile var clock: () -> Long = { System.currentTimeMillis() }
    /** The zone of the days that the weather and pollen answers count (the device's, as both run here). */
    @Volatile var zone: TimeZone = TimeZone.getDefault()
    fun now() = clock()

    val mbaas = MBaasServer(this)
    val demandware = DemandwareServer(this)
    val productData = ProductDataServer(dataDir)
    val ipLocation = IpLocationServer()
    val weather = WeatherServer(this)
    val airQuality = AirQualityServer(this)
    val pollen = PollenServer(this)
    val crm = CrmServer()

    private val routes: Map<String, (Req) -> Resp> = mapOf(
            "apidev.example" to mbaas::handle,
            "demandware.example" to demandware::handle,
            "product-data.example" to productData::handle,
            "ip-api.com" to ipLocation::handle,
            "api.darksky.net" to weather::handle,
            "api.breezometer.com" to airQuality::handle,
            "api.weather.com" to pollen::handle,
            "crm-a2c.example" to crm::handleA2c,
            "crm-b2c.example" to crm::handleB2c)

    /** "METHOD host/path" of every request received, in order. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /** The body of each request that carried one, by its index in [requests]. */
    val bodies: MutableMap<Int, ByteArray> = Collections.synchronizedMap(HashMap())

    private var server: HttpServer? = null
    var port = 0
        private set

    /** Starts listening on 127.0.0.1, sets "uvsense.local.port" and returns the port. */
    @Synchronized fun start(): Int {
        server?.let { return port }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.createContext("/") { serve(it) }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "local-servers").apply { isDaemon = true } }
        s.start()
        server = s
        port = s.address.port
        System.setProperty("uvsense.local.port", port.toString())
        return port
    }

    @Synchronized fun stop() {
        server?.stop(0)
        server = null
        System.clearProperty("uvsense.local.port")
    }

    private fun serve(ex: HttpExchange) {
        val resp = try {
            val whole = ex.requestURI.path.removePrefix("/")
            val host = whole.substringBefore('/')
            val path = whole.substringAfter('/', "").split('/').filter { it.isNotEmpty() }
            val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            val body = ex.requestBody.readBytes()
            synchronized(requests) { if (body.isNotEmpty()) bodies[requests.size] = body; requests.add("${ex.requestMethod} $whole") }
            val req = Req(ex.requestMethod, path, query, ex.requestHeaders, body, ex.remoteAddress.address.hostAddress)
            routes[host]?.invoke(req) ?: notFound("No service for $host")
        } catch (e: Exception) {
            json(400, obj("error" to e.toString()))
        }
        val bytes = resp.body?.toByteArray()
        resp.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        if (bytes != null) ex.responseHeaders.add("Content-Type", resp.type + "; charset=utf-8")
        ex.sendResponseHeaders(resp.code, if (bytes == null || bytes.isEmpty()) -1 else bytes.size.toLong())
        bytes?.let { ex.responseBody.write(it) }
        ex.close()
    }
}
