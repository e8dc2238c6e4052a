// Stands in for the key server behind SimpleKeyWebService (POST /api/mobile_qr/), on 127.0.0.1.
package org.lansaria.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.security.MessageDigest

/**
 * Issues a key for a key code once: {"result": {"mobile_id": ...}}, the mobile id derived from the
 * code. The same code again, or a body without a code, gets {"error": {"code": ..., "message": ...}}.
 */
object KeyServerStub {
    const val ERROR_USED = 1
    const val ERROR_NO_CODE = 2

    private var server: HttpServer? = null
    private val issued = HashSet<String>()

    /** Starts the server on [port] (0: any free port) and returns the port it listens on. */
    @Synchronized
    fun start(port: Int): Int {
        stop()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/api/mobile_qr/", ::handle)
        server.start()
        this.server = server
        return server.address.port
    }

    /** Stops the server and forgets the codes it issued. */
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        issued.clear()
    }

    private fun handle(exchange: HttpExchange) {
        val answer = JsonObject()
        val code = try {
            JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject.get("mobile_qr")?.asString
        } catch (e: Exception) {
            null
        }
        val firstTime = code != null && synchronized(this) { issued.add(code) }
        when {
            exchange.requestMethod != "POST" || code == null -> answer.add("error", error(ERROR_NO_CODE, "no mobile_qr"))
            !firstTime -> answer.add("error", error(ERROR_USED, "mobile_qr already used"))
            else -> answer.add("result", JsonObject().apply { addProperty("mobile_id", mobileIdOf(code)) })
        }
        val body = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun error(code: Int, message: String) = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
    }

    /** "M" and the first 16 hex digits of the code's SHA-256. */
    fun mobileIdOf(code: String): String =
        "M" + MessageDigest.getInstance("SHA-256").digest(code.toByteArray())
            .joinToString("") { "%02x".format(it) }.take(16)
}
