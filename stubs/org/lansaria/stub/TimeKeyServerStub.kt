// Stands in for the time-key server behind TimeKeyWebService (POST /api/time_keys/ and
// /api/time_keys/delete/), on 127.0.0.1.
package org.lansaria.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.util.Date

/**
 * Lists, for the phone named in a request, the time keys a test or run has issued to it with
 * addKey. Body: {"application": ..., "phone_id": ...}; answer: {"result": [{"id", "mobile_id",
 * "name", "date_from", "date_till"}]} with ISO-8601 dates, or status 400 without both names.
 * A delete request, whose body also has "id", stops listing that key for that phone: {"result": true}.
 */
object TimeKeyServerStub {
    private class IssuedKey(val phoneId: String, val item: Map<String, String>)

    private val keys = mutableListOf<IssuedKey>()
    private var server: HttpServer? = null

    fun start(port: Int) {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/api/time_keys/", ::handle)
            start()
        }
    }

    /**
     * Stops the server and forgets every issued key.
     */
    fun stop() {
        server?.stop(0)
        server = null
        synchronized(keys) { keys.clear() }
    }

    fun addKey(phoneId: String, id: String, mobileId: String, name: String, dateFrom: Date, dateTill: Date) {
        val item = mapOf(
            "id" to id, "mobile_id" to mobileId, "name" to name,
            "date_from" to dateFrom.toInstant().toString(), "date_till" to dateTill.toInstant().toString()
        )
        synchronized(keys) { keys.add(IssuedKey(phoneId, item)) }
    }

    fun removeKey(id: String) {
        synchronized(keys) { keys.removeAll { it.item["id"] == id } }
    }

    private fun handle(exchange: HttpExchange) {
        val body = runCatching {
            Gson().fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java)
        }.getOrNull()
        val application = body?.get("application")?.asString
        val phoneId = body?.get("phone_id")?.asString
        if (exchange.requestMethod != "POST" || application.isNullOrEmpty() || phoneId.isNullOrEmpty()) {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_REQUEST, -1)
            exchange.close()
            return
        }
        val id = body?.get("id")?.asString
        val result: Any = synchronized(keys) {
            if (exchange.requestURI.path.endsWith("/delete/")) {
                keys.removeAll { it.phoneId == phoneId && it.item["id"] == id }
                true
            } else keys.filter { it.phoneId == phoneId }.map { it.item }
        }
        val answer = Gson().toJson(mapOf("result" to result)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, answer.size.toLong())
        exchange.responseBody.use { it.write(answer) }
    }
}
