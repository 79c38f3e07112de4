// Stand-in for the shop's customer sign-in service (DemandwareApiService), plain as a sign-in service is not
// rebuilt: guest tokens, register (keeps the customer and password), login by Basic auth against them,
// logout, password reset, customer get/patch. Tokens come back in the Authorization response header.
package serverstubs

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

class DemandwareServer(private val servers: LocalServers) {
    class Account(val customer: JsonObject, var password: String)
    private class Token(val customerId: String, val expiry: Long)

    /** Lifetime of the tokens it issues; past it, customer calls fail with ExpiredTokenException. */
    @Volatile var tokenLifetimeSeconds = 1800
    private val tokens = HashMap<String, Token>()
    private val accounts = LinkedHashMap<String, Account>()
    /** The logins a password reset was asked for. */
    val passwordResets: MutableList<String> = mutableListOf()
    private var nextNo = 1

    @Synchronized fun account(login: String) = accounts[login.toLowerCase(Locale.US)]
    @Synchronized fun accounts(): List<Account> = accounts.values.toList()
    /** Makes every token issued so far expired. */
    @Synchronized fun expireTokens() = tokens.replaceAll { _, t -> Token(t.customerId, 0) }

    private fun now() = servers.now()
    private fun iso(ms: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))
    private fun fault(code: Int, type: String, message: String) = json(code, obj("_v" to "18.6", "fault" to obj("type" to type, "message" to message)))
    /**
     * Each token here is "dw-" plus a random UUID, known only through this server's in-memory map,
     * unlike the real Demandware shop API, whose customer tokens are signed JWTs.
     */
    private fun issue(customerId: String) =
            mapOf("Authorization" to "Bearer dw-" + UUID.randomUUID().also { tokens["dw-$it"] = Token(customerId, now() + tokenLifetimeSeconds * 1000L) })

    /** The token's customer id, or the fault to answer with. */
    private fun check(r: Req): Any {
        val t = tokens[r.header("Authorization")?.removePrefix("Bearer ")] ?: return fault(401, "InvalidAccessTokenException", "The access token is missing or invalid.")
        return if (t.expiry <= now()) fault(401, "ExpiredTokenException", "The access token has expired.") else t.customerId
    }

    @Synchronized fun handle(r: Req): Resp {
        val p = r.path.dropWhile { it != "dw" } // after the site's prefix, s/<site>/
        if (p.size < 4 || p.subList(0, 4) != listOf("dw", "shop", "v18_6", "customers")) return notFound()
        // Only the client_id query parameter counts here, unlike the real Demandware shop API,
        // which also accepts the client id in the x-dw-client-id header. A request that carries it
        // only in that header gets this 400.
        if (r.query["client_id"].isNullOrEmpty()) return fault(400, "MissingClientIdException", "The client_id is missing.")
        return when ("${r.method} ${p.getOrNull(4) ?: ""}") {
            "POST auth" -> if (r.json["type"]?.asString == "guest") {
                val id = "guest-" + UUID.randomUUID()
                json(200, obj("_v" to "18.6", "_type" to "customer", "auth_type" to "guest", "customer_id" to id, "preferred_locale" to "default"), issue(id))
            } else login(r.header("Authorization"))
            "DELETE auth" -> { tokens.remove(r.header("Authorization")?.removePrefix("Bearer ")); Resp(204) }
            "POST " -> register(r)
            "POST password_reset" -> {
                val login = r.json["identification"]?.asString ?: ""
                if (account(login) == null && accounts.values.none { it.customer["email"].asString.equals(login, true) })
                    fault(404, "CustomerNotFoundException", "No customer with login '$login'.")
                else { passwordResets.add(login); Resp(204) }
            }
            else -> customer(r, p.getOrNull(4) ?: "")
        }
    }

    private fun login(authorization: String?): Resp {
        val pair = try {
            String(Base64.getMimeDecoder().decode(authorization?.removePrefix("Basic ")?.trim() ?: ""), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) { "" }
        val a = account(pair.substringBefore(':'))
        if (a == null || !pair.contains(':') || a.password != pair.substringAfter(':'))
            return fault(401, "AuthenticationFailedException", "Invalid login or password.")
        return json(200, a.customer, issue(a.customer["customer_id"].asString))
    }

    private fun register(r: Req): Resp {
        (check(r) as? Resp)?.let { return it }
        val body = r.json
        val c = body.getAsJsonObject("customer") ?: JsonObject()
        val login = c["login"]?.asString ?: ""
        val password = body["password"]?.asString ?: ""
        if (login.isBlank() || password.isEmpty()) return fault(400, "InvalidCustomerException", "A login and a password are required.")
        if (account(login) != null) return fault(400, "LoginAlreadyInUseException", "The login '$login' is already in use.")
        val id = "cust-" + UUID.randomUUID()
        val customer = obj("_v" to "18.6", "_type" to "customer", "auth_type" to "registered", "creation_date" to iso(now()),
                "customer_id" to id, "customer_no" to String.format("%08d", nextNo++), "email" to (c["email"]?.asString ?: login),
                "enabled" to true, "last_modified" to iso(now()), "last_name" to c["last_name"]?.asString, "login" to login,
                "first_name" to c["first_name"]?.asString)
        accounts[login.toLowerCase(Locale.US)] = Account(customer, password)
        return json(200, customer, issue(id))
    }

    private fun customer(r: Req, id: String): Resp {
        val owner = check(r) as? String ?: return check(r) as Resp
        val a = accounts.values.firstOrNull { it.customer["customer_id"].asString == id } ?: return fault(404, "CustomerNotFoundException", "No customer '$id'.")
        if (owner != id) return fault(403, "CustomerAccessDeniedException", "The token is not this customer's.")
        return when (r.method) {
            "GET" -> json(200, a.customer)
            "PATCH" -> {
                r.json.entrySet().filter { !it.key.startsWith("_") && it.key !in setOf("customer_id", "customer_no", "login", "creation_date") }
                        .forEach { a.customer.add(it.key, it.value) }
                a.customer.addProperty("last_modified", iso(now()))
                json(200, a.customer)
            }
            else -> json(405, null)
        }
    }
}
