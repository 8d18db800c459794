// Stand-in for the SDK's backend (an ad service that is not available here): config, auction and events, on this machine.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections

/**
 * A small HTTP server on 127.0.0.1: `GET /config` answers with the config file (404 without one), `POST /auction`
 * with the auction response file (204 without one), any other POST (`/event`) and any tracking call (`/track/...`) with `{}`.
 * Every request is printed and kept in [received].
 * `start()` points the SDK's backend addresses at it through the system property [URL_PROPERTY].
 */
class BackendStandIn(
    private val configFile: File?,
    private val auctionFile: File?,
    private val port: Int = 0,
) {
    data class Request(val method: String, val path: String, val query: String?, val headers: Map<String, String>, val body: String)

    private val requests = Collections.synchronizedList(mutableListOf<Request>())
    private var server: HttpServer? = null

    /** Every request received so far, in order. */
    val received: List<Request>
        get() = synchronized(requests) { requests.toList() }

    val url: String
        get() = "http://127.0.0.1:" + (server?.address?.port ?: port)

    fun start(): BackendStandIn {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        this.server = server
        System.setProperty(URL_PROPERTY, url)
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val headers = exchange.requestHeaders.entries.associate { (name, values) -> name.lowercase() to values.joinToString(", ") }
        requests.add(Request(method, path, exchange.requestURI.rawQuery, headers, body))
        println(if (method == "POST") "[backend] $method $path $body" else "[backend] $method $path")
        when {
            method == "GET" && path == "/config" -> answer(exchange, configFile, 404)
            method == "POST" && path == "/auction" -> answer(exchange, auctionFile, 204)
            method == "POST" || path.startsWith("/track/") -> answer(exchange, 200, "{}")
            else -> answer(exchange, 404, null)
        }
    }

    /** Answers with the file's contents, or with [missing] and no body when there is no such file. */
    private fun answer(exchange: HttpExchange, file: File?, missing: Int) =
        if (file != null && file.isFile) answer(exchange, 200, file.readText()) else answer(exchange, missing, null)

    private fun answer(exchange: HttpExchange, status: Int, body: String?) {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1)
            return
        }
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        /** The system property that points the SDK's backend addresses at this server. */
        const val URL_PROPERTY = "fairbid.backend.url"
    }
}
