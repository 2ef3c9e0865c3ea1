// Stand-in for the app's API server, which can't be had here: a small HTTP server on the
// loopback address (the JDK's com.sun.net.httpserver). Feedback is stored, SMS codes are issued
// and checked at login, the protocol list comes from protocols.json beside this file, and the
// recognition calls answer from the image they are sent.
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.Collections
import java.util.Random
import javax.imageio.ImageIO

class ApiServer(port: Int = 0) {
    private val gson = Gson()
    private val random = Random()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** Every feedback body received, as JSON. */
    val feedbacks: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())

    /** The codes sent by SMS, by phone number: what the user would read on the phone. */
    val smsCodes: MutableMap<String, String> = Collections.synchronizedMap(mutableMapOf())

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/feedback") { ex -> feedback(ex) }
        server.createContext("/user/sms") { ex -> sms(ex) }
        server.createContext("/user/login") { ex -> login(ex) }
        server.createContext("/protocol/list") { ex -> protocols(ex) }
        server.createContext("/recognition/") { ex -> recognition(ex) }
    }

    fun start(): ApiServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun feedback(ex: HttpExchange) {
        val body = gson.fromJson(ex.requestBody.reader().readText(), JsonObject::class.java)
        val content = body?.get("content")?.asString.orEmpty()
        if (content.isBlank()) return envelope(ex, 400, "反馈内容为空", null)
        feedbacks.add(body)
        envelope(ex, 200, "ok", "提交成功")
    }

    private fun sms(ex: HttpExchange) {
        val phone = form(ex)["phone"].orEmpty()
        if (!phone.matches(Regex("1\\d{10}"))) return envelope(ex, 400, "手机号码不正确", null)
        smsCodes[phone] = String.format("%06d", random.nextInt(1000000))
        envelope(ex, 200, "ok", "验证码已发送")
    }

    private fun login(ex: HttpExchange) {
        val fields = form(ex)
        val phone = fields["phone"].orEmpty()
        if (smsCodes[phone] == null || smsCodes[phone] != fields["code"]) return envelope(ex, 401, "验证码错误", null)
        smsCodes.remove(phone)
        envelope(ex, 200, "ok", mapOf("phone" to phone, "token" to java.util.UUID.randomUUID().toString()))
    }

    private fun protocols(ex: HttpExchange) {
        val text = ApiServer::class.java.getResourceAsStream("/server/protocols.json")!!.reader().readText()
        val items = gson.fromJson(text, Array<JsonObject>::class.java).map {
            mapOf("protocolType" to it["protocolType"].asInt, "protocolUrl" to baseUrl + it["protocolPath"].asString)
        }
        envelope(ex, 200, "ok", items)
    }

    // Each recognition answers with what it reads off the image: its size and its average colour.
    private fun recognition(ex: HttpExchange) {
        val kind = ex.requestURI.path.substringAfterLast('/')
        val token = ex.requestURI.rawQuery.orEmpty().split('&').firstOrNull { it.startsWith("access_token=") }
        val image = form(ex)["image"]?.let {
            runCatching { ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(it))) }.getOrNull()
        }
        if (token == null || token.length <= "access_token=".length || image == null) return send(ex, 400, "{}")
        var r = 0L; var g = 0L; var b = 0L
        for (x in 0 until image.width) for (y in 0 until image.height) {
            val rgb = image.getRGB(x, y)
            r += rgb shr 16 and 0xff; g += rgb shr 8 and 0xff; b += rgb and 0xff
        }
        val n = image.width.toLong() * image.height
        val result = String.format("%s: %dx%d #%02X%02X%02X", kind, image.width, image.height, r / n, g / n, b / n)
        send(ex, 200, gson.toJson(mapOf("log_id" to System.currentTimeMillis(), "result" to result)))
    }

    private fun form(ex: HttpExchange): Map<String, String> =
        ex.requestBody.reader().readText().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun envelope(ex: HttpExchange, code: Int, message: String, data: Any?) =
        send(ex, 200, gson.toJson(mapOf("code" to code, "message" to message, "data" to data)))

    private fun send(ex: HttpExchange, status: Int, json: String) {
        val bytes = json.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

/** Runs the server on the port the app's base URL names (8090) until the process is stopped. */
fun main(args: Array<String>) {
    val server = ApiServer(args.firstOrNull()?.toInt() ?: 8090).start()
    println("API server at " + server.baseUrl)
}
