// Stand-in for the mBaaS customer service (MBaasApiService, TokenInterceptor): access tokens that expire,
// customers by e-mail and id, skin-profile attributes, devices, interactions and routines, kept per customer.
package serverstubs

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class MBaasServer(private val servers: LocalServers) {
    class Customer(val id: String, val profile: JsonObject) {
        val attributes = mutableListOf<JsonObject>()
        val devices = mutableListOf<JsonObject>()
        val interactions = mutableListOf<JsonObject>()
        val routines = mutableListOf<JsonObject>()
    }

    /** Lifetime of the access tokens it issues; a short one makes TokenInterceptor refresh. */
    @Volatile var tokenLifetimeSeconds = 3600
    /** How many tokens were issued (each authenticate call). */
    var tokensIssued = 0
        private set
    private val tokens = HashMap<String, Long>()
    private val customers = LinkedHashMap<String, Customer>()
    private var nextId = 1000

    @Synchronized fun customers(): List<Customer> = customers.values.toList()
    @Synchronized fun customer(id: String) = customers[id]
    @Synchronized fun customerByEmail(email: String) = customers.values.firstOrNull { it.profile["email"]?.asString.equals(email, true) }

    private fun iso(ms: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))
    private fun unauthorized() = json(401, obj("error" to "invalid_token", "message" to "Access token missing, unknown or expired"))

    @Synchronized fun handle(r: Req): Resp {
        val p = r.path
        if (p.size < 3 || p[0] != "cbmia") return notFound()
        if (p[2] == "authorization") {
            if (r.header("sessionToken").isNullOrBlank() || r.header("clientid").isNullOrBlank()) return unauthorized()
            val token = "mb-" + java.util.UUID.randomUUID()
            tokens[token] = servers.now() + tokenLifetimeSeconds * 1000L
            tokensIssued++
            return json(200, obj("access_token" to token, "token_type" to "Bearer", "expires_in" to tokenLifetimeSeconds))
        }
        val expiry = tokens[r.header("Authorization")?.removePrefix("Bearer ")]
        if (expiry == null || expiry <= servers.now()) return unauthorized()
        if (p[2] != "customers") return notFound()
        if (p.size == 3) return when (r.method) {
            "GET" -> customerByEmail(r.query["email"] ?: "")?.let { json(200, obj("customer" to it.profile)) } ?: notFound()
            "POST" -> createCustomer(r.json)
            else -> json(405, null)
        }
        val c = customers[p[3]] ?: return notFound("No customer ${p[3]}")
        val kind = p.getOrNull(4)
        val list = when (kind) {
            "attributes" -> c.attributes
            "devices" -> c.devices
            "interactions" -> c.interactions
            "routines" -> c.routines
            else -> return notFound()
        }
        return when ("${r.method} $kind") {
            "GET attributes" -> json(200, list.filter { a -> r.query["attributeType"]?.let { it == a["customerAttributeType"]?.asString } ?: true })
            "GET devices", "GET interactions", "GET routines" -> json(200, list)
            "POST attributes", "POST devices", "POST interactions" -> json(200, add(c, kind!!, r.json))
            "PUT attributes" -> replace(list, "customerAttributeId", r.json["id"]?.asString, r.json)
            "PUT devices" -> replace(list, "deviceId", p.getOrNull(5), r.json)
            else -> json(405, null)
        }
    }

    private fun createCustomer(body: JsonObject): Resp {
        val email = body["email"]?.asString ?: ""
        if (email.isEmpty()) return json(400, obj("error" to "email is required"))
        if (customerByEmail(email) != null) return json(409, obj("error" to "A customer with this email exists"))
        val c = Customer((nextId++).toString(), body.deepCopy())
        c.profile.addProperty("customerId", c.id)
        listOf("walkingIcon" to "Walking", "runningIcon" to "Running", "swimmingIcon" to "Swimming", "gardening" to "Gardening")
                .forEach { (icon, name) ->
                    c.routines.add(obj("routineId" to nextId++, "customerId" to c.id.toInt(), "externalRoutineId" to icon,
                            "routineName" to name, "routineDesc" to "$name outdoors", "videoUrl" to "", "status" to "active",
                            "isActive" to "Y", "createdBy" to "LRP", "createdOn" to iso(servers.now())))
                }
        customers[c.id] = c
        return json(200, c.profile)
    }

    /** Keeps a copy of the body with the id it assigns (numeric ids for devices and interactions, as the app reads them). */
    private fun add(c: Customer, kind: String, body: JsonObject): JsonObject {
        val item = body.deepCopy()
        val id = nextId++
        when (kind) {
            "attributes" -> { item.addProperty("id", id.toString()); item.addProperty("customerAttributeId", id.toString()); c.attributes.add(item) }
            "devices" -> { item.addProperty("deviceId", id); c.devices.add(item) }
            else -> { item.addProperty("id", id); c.interactions.add(item) }
        }
        item.addProperty("customerId", c.id)
        return item
    }

    private fun replace(list: MutableList<JsonObject>, key: String, id: String?, changes: JsonObject): Resp {
        val item = list.firstOrNull { it[key]?.asString == id } ?: return notFound("No item $id")
        changes.entrySet().filter { it.key != key && it.key != "id" }.forEach { item.add(it.key, it.value) }
        return json(200, item)
    }
}
