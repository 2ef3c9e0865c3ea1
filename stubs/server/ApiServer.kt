// Stand-in for the app's API server, which can't be had here: a small HTTP server on the
// loopback address (the JDK's com.sun.net.httpserver). Feedback is stored, SMS codes are issued
// and checked at login, the protocol list comes from protocols.json beside this file, and the
// recognition and text-extraction calls answer from the image they are sent; the image effects send that image back
// changed in a way that depends on the effect type (and the target age for type 4).
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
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

    /** Every image-effect request's "type" and "target_age" (the image itself is not kept). */
    val effects: MutableList<Map<String, String>> = Collections.synchronizedList(mutableListOf())

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/feedback") { ex -> feedback(ex) }
        server.createContext("/user/sms") { ex -> sms(ex) }
        server.createContext("/user/login") { ex -> login(ex) }
        server.createContext("/protocol/list") { ex -> protocols(ex) }
        server.createContext("/recognition/") { ex -> recognition(ex) }
        server.createContext("/ocr/general") { ex -> ocr(ex) }
        server.createContext("/image/effect") { ex -> effect(ex) }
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

    // The effect named by type, applied to the image sent; the answer is the new image as base64 PNG.
    private fun effect(ex: HttpExchange) {
        val fields = form(ex)
        val type = fields["type"]?.toIntOrNull()
        val age = fields["target_age"]?.toIntOrNull() ?: 0
        val image = fields["image"]?.let {
            runCatching { ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(it))) }.getOrNull()
        } ?: return envelope(ex, 400, "图片无法读取", null)
        effects.add(mapOf("type" to fields["type"].orEmpty(), "target_age" to fields["target_age"].orEmpty()))
        val out = when (type) {
            1 -> mapPixels(image) { r, g, b, a -> argb(a, r / 64 * 64 + 32, g / 64 * 64 + 32, b / 64 * 64 + 32) } // 漫画脸: 色阶
            4 -> mapPixels(image) { r, g, b, a -> // 年龄: 年龄越大越灰越淡
                val grey = (r * 299 + g * 587 + b * 114) / 1000
                val k = age.coerceIn(0, 100)
                argb(a, r + (grey - r) * k / 100, g + (grey - g) * k / 100, b + (grey - b) * k / 100)
            }
            6 -> { // 抠图: 与左上角颜色相近的背景变透明
                val bg = image.getRGB(0, 0)
                mapPixels(image) { r, g, b, a ->
                    val d = Math.abs(r - (bg shr 16 and 0xff)) + Math.abs(g - (bg shr 8 and 0xff)) + Math.abs(b - (bg and 0xff))
                    argb(if (d < 60) 0 else a, r, g, b)
                }
            }
            10 -> { // 流动: 每行按正弦错开
                val copy = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_ARGB)
                for (y in 0 until image.height) {
                    val shift = (Math.sin(y / 8.0) * image.width / 20).toInt()
                    for (x in 0 until image.width) copy.setRGB(x, y, image.getRGB(Math.floorMod(x - shift, image.width), y))
                }
                copy
            }
            11 -> { // 拉伸修复: 恢复为 3:4 (横图 4:3)
                val w = if (image.height >= image.width) image.height * 3 / 4 else image.width
                val h = if (image.height >= image.width) image.height else image.width * 3 / 4
                val copy = BufferedImage(w.coerceAtLeast(1), h.coerceAtLeast(1), BufferedImage.TYPE_INT_ARGB)
                copy.createGraphics().apply {
                    setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
                    drawImage(image, 0, 0, copy.width, copy.height, null)
                    dispose()
                }
                copy
            }
            22 -> mapPixels(image) { r, g, b, a -> argb(a, 255 - r, 255 - g, 255 - b) } // 人像特效: 反色
            23 -> mapPixels(image) { r, g, b, a -> // 风格转换: 怀旧
                argb(a, (r * 393 + g * 769 + b * 189) / 1000, (r * 349 + g * 686 + b * 168) / 1000, (r * 272 + g * 534 + b * 131) / 1000)
            }
            25 -> { // 评分: 亮度的离散程度(对比度)为分数, 底部画出对应长度的分数条
                val lum = IntArray(image.width * image.height) { i ->
                    val p = image.getRGB(i % image.width, i / image.width)
                    ((p shr 16 and 0xff) * 299 + (p shr 8 and 0xff) * 587 + (p and 0xff) * 114) / 1000
                }
                val mean = lum.average()
                val score = (Math.sqrt(lum.sumOf { (it - mean) * (it - mean) } / lum.size) / 128 * 100).toInt().coerceIn(0, 100)
                val copy = mapPixels(image) { r, g, b, a -> argb(a, r, g, b) }
                val barHeight = (image.height / 10).coerceAtLeast(1)
                for (y in image.height - barHeight until image.height) for (x in 0 until image.width) {
                    copy.setRGB(x, y, if (x < image.width * score / 100) 0xFF4CAF50.toInt() else 0xFF424242.toInt())
                }
                copy
            }
            else -> return envelope(ex, 400, "不支持的特效类型", null)
        }
        val png = ByteArrayOutputStream()
        ImageIO.write(out, "png", png)
        envelope(ex, 200, "ok", Base64.getEncoder().encodeToString(png.toByteArray()))
    }

    private fun mapPixels(image: BufferedImage, f: (r: Int, g: Int, b: Int, a: Int) -> Int): BufferedImage {
        val copy = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_ARGB)
        for (x in 0 until image.width) for (y in 0 until image.height) {
            val p = image.getRGB(x, y)
            copy.setRGB(x, y, f(p shr 16 and 0xff, p shr 8 and 0xff, p and 0xff, p ushr 24))
        }
        return copy
    }

    private fun argb(a: Int, r: Int, g: Int, b: Int): Int =
        (a.coerceIn(0, 255) shl 24) or (r.coerceIn(0, 255) shl 16) or (g.coerceIn(0, 255) shl 8) or b.coerceIn(0, 255)

    // Text extraction reads the page the way a line finder would: one line of words per image giving
    // its size, its average brightness and how many bands of rows carry dark (ink-like) pixels.
    private fun ocr(ex: HttpExchange) {
        val token = ex.requestURI.rawQuery.orEmpty().split('&').firstOrNull { it.startsWith("access_token=") }
        val image = form(ex)["image"]?.let {
            runCatching { ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(it))) }.getOrNull()
        }
        if (token == null || token.length <= "access_token=".length || image == null) return send(ex, 400, "{}")
        var sum = 0L
        var rows = 0
        var inRow = false
        for (y in 0 until image.height) {
            var dark = 0
            for (x in 0 until image.width) {
                val p = image.getRGB(x, y)
                val luma = ((p shr 16 and 0xff) * 299 + (p shr 8 and 0xff) * 587 + (p and 0xff) * 114) / 1000
                sum += luma
                if (luma < 96) dark++
            }
            // a row belongs to a line of text when at least 1% of it is dark
            val inked = dark * 100 >= image.width
            if (inked && !inRow) rows++
            inRow = inked
        }
        val words = String.format("图片 %dx%d，平均亮度 %d，深色文字行 %d 行",
            image.width, image.height, sum / (image.width.toLong() * image.height), rows)
        send(ex, 200, gson.toJson(mapOf("log_id" to System.currentTimeMillis(), "words_result_num" to 1,
            "words_result" to listOf(mapOf("words" to words)))))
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
