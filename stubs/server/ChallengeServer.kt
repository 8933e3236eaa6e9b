// Stand-in for a card issuer's challenge server (the issuer's side of a 3-D Secure payment; billing, not rebuilt).
// A first challenge request gets a challenge step (status "C"); the user's entry then gets the final status "N"
// (not authenticated), or "Y" only when a test's own call sets authenticate. A cancel ends as "N".
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/**
 * Any non-null challengeDataEntry is treated alike and its value is never checked, unlike a real
 * issuer's access control server, which decides the final status from what the user entered.
 */
class ChallengeServer {
    /** Set only by a test's own call. */
    @Volatile
    var authenticate = false

    /** Every challenge request received, oldest first. */
    val requests = ArrayList<JsonObject>()
    private var server: HttpServer? = null

    fun start(port: Int): Int {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/challenge") { exchange ->
            val request = JsonParser.parseString(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
            synchronized(requests) { requests.add(request) }
            val entered = request["challengeDataEntry"]?.takeIf { !it.isJsonNull }?.asString
            val cancelled = request["challengeCancel"]?.takeIf { !it.isJsonNull } != null
            val reply = JsonObject()
            listOf("threeDSServerTransID", "acsTransID", "sdkTransID", "messageVersion").forEach { reply.add(it, request[it]) }
            reply.addProperty("messageType", "CRes")
            reply.addProperty("transStatus", when {
                cancelled -> "N"
                entered == null -> "C"
                authenticate -> "Y"
                else -> "N"
            })
            val bytes = reply.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
            exchange.close()
        }
        http.start()
        server = http
        return http.address.port
    }

    fun stop() {
        server?.stop(0)
    }
}
