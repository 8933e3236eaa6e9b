// Stand-in for the feature-request server of the in-app feedback SDK (com.instabug.featuresrequest; cannot be had).
// It serves the requests list, page by page, most voted or newest first, "my posts" being those of the e-mail the
// app sends, and each request's timeline of comments and status changes, from stubs/server/features.json; the
// commenters' avatars are image files named there. NetworkManager.baseUrl is the setting that points at it.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Serves read-only JSON from features.json, which is loaded once. route needs an Accept header of
 * application/vnd.instabug.v1 (else 406), sends the bare path to page and <id>/timeline to
 * describe, and reply turns any exception into 400 with its text. Pages count from 1 in steps of
 * pageSize (default 10), and has_next_page holds when more remain: with 25 matches, page 3 shows
 * five and says false. describe works on deep copies, dropping creator_email, counting comments
 * and prefixing avatars with an /avatars/ address on the request's Host.
 */
class FeatureRequestServer(dataFile: File = File("stubs/server/features.json"), private val pageSize: Int = 10) {
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val features = data["features"].asJsonArray.map { it.asJsonObject }
    private var server: HttpServer? = null

    fun start(port: Int): Int {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/api/sdk/v3/feature_reqs") { exchange -> reply(exchange) { route(exchange) } }
        http.createContext("/avatars/") { exchange -> sendFile(exchange, data["avatars"].asJsonObject) }
        http.start()
        server = http
        return http.address.port
    }

    fun stop() {
        server?.stop(0)
    }

    private fun reply(exchange: HttpExchange, route: () -> Pair<Int, String>) {
        val (status, body) = try {
            route()
        } catch (e: Exception) {
            400 to e.toString()
        }
        println("${exchange.requestMethod} ${exchange.requestURI} -> $status")
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
        exchange.close()
    }

    private fun route(exchange: HttpExchange): Pair<Int, String> {
        if (exchange.requestHeaders.getFirst("Accept") != "application/vnd.instabug.v1") return 406 to "Unsupported API version"
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val segments = exchange.requestURI.path.removePrefix("/api/sdk/v3/feature_reqs").trim('/').split("/").filter { it.isNotEmpty() }
        val avatarBase = "http://${exchange.requestHeaders.getFirst("Host")}/avatars/"
        return when {
            segments.isEmpty() -> 200 to page(query, avatarBase).toString()
            segments.size == 2 && segments[1] == "timeline" -> {
                val feature = features.firstOrNull { it["id"].asString == segments[0] } ?: return 404 to "No such feature request"
                200 to describe(feature, avatarBase, withTimeline = true).toString()
            }
            else -> 404 to "Not found"
        }
    }

    private fun page(query: Map<String, String>, avatarBase: String): JsonObject {
        val page = query["page"]?.toInt() ?: 1
        var list = features
        if (query["my_posts"] == "true") list = list.filter { it["creator_email"].asString.equals(query["email"], ignoreCase = true) }
        list = if (query["sort_top_votes"] == "true") list.sortedByDescending { it["likes_count"].asInt }
        else list.sortedByDescending { it["date"].asLong }
        val reply = JsonObject()
        val shown = JsonArray()
        list.drop((page - 1) * pageSize).take(pageSize).forEach { shown.add(describe(it, avatarBase, withTimeline = false)) }
        reply.add("feature_reqs", shown)
        reply.addProperty("has_next_page", list.size > page * pageSize)
        return reply
    }

    /** A request as the SDK reads it; the creator's e-mail stays on the server. */
    private fun describe(feature: JsonObject, avatarBase: String, withTimeline: Boolean): JsonObject {
        val reply = feature.deepCopy()
        reply.remove("creator_email")
        val timeline = reply.remove("timeline").asJsonArray
        reply.addProperty("comments_count", timeline.count { it.asJsonObject["type"].asString == "comment" })
        if (withTimeline) {
            timeline.forEach { entry ->
                val avatar = entry.asJsonObject["avatar"]
                if (avatar != null) entry.asJsonObject.addProperty("avatar", avatarBase + avatar.asString)
            }
            reply.add("timeline", timeline)
        }
        return reply
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toInt() ?: 8091
            val data = File(args.getOrNull(1) ?: "stubs/server/features.json")
            val started = FeatureRequestServer(data).start(port)
            println("Feature-request stand-in listening on http://127.0.0.1:$started/api/sdk/v3")
        }
    }
}

/** Answers with the file that names maps the request's last path segment to, or 404 if it maps none. */
internal fun sendFile(exchange: HttpExchange, names: JsonObject) {
    val bytes = names[exchange.requestURI.path.substringAfterLast('/')]?.asString?.let { File(it).readBytes() }
    exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
    bytes?.let { exchange.responseBody.write(it) }
    exchange.close()
}
