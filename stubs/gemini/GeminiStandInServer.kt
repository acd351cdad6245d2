// Stand-in for the Gemini API server, which is a language model and can't be had here. A plain
// HTTP server on the JDK's com.sun.net.httpserver that answers generateContent in the API's shape
// with a reply computed from the prompt it receives: for a question, the question and the listed
// note titles that share a word with it; for a file summary, the file's first sentences. A
// request without a key (or, when the server is given one, with another key) gets the API's error
// shape. Start it with the README's command, or from tests.
package gemini

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class GeminiStandInServer(port: Int = 0, private val requiredKey: String? = null) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The address to give the client as its endpoint setting. */
    val endpoint: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> handle(exchange) }
    }

    fun start(): GeminiStandInServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val (code, body) = try {
            respond(exchange)
        } catch (e: Exception) {
            error(400, "INVALID_ARGUMENT", "Invalid JSON payload received. ${e.message}")
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun respond(exchange: HttpExchange): Pair<Int, JsonObject> {
        val key = exchange.requestHeaders.getFirst("x-goog-api-key")
            ?: exchange.requestURI.query?.split('&')?.find { it.startsWith("key=") }?.substringAfter('=')
        if (key.isNullOrEmpty()) {
            return error(403, "PERMISSION_DENIED", "Method doesn't allow unregistered callers. Please use API Key or other form of API consumer identity to call this API.")
        }
        if (requiredKey != null && key != requiredKey) {
            return error(400, "INVALID_ARGUMENT", "API key not valid. Please pass a valid API key.")
        }
        val path = exchange.requestURI.path
        if (exchange.requestMethod != "POST" || !path.startsWith("/v1beta/models/") || !path.endsWith(":generateContent")) {
            return error(404, "NOT_FOUND", "$path is not found for API version v1beta.")
        }
        val request = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
        val prompt = request.getValue("contents").jsonArray
            .flatMap { it.jsonObject.getValue("parts").jsonArray }
            .mapNotNull { it.jsonObject["text"]?.jsonPrimitive?.content }
            .joinToString("\n")
        val reply = buildJsonObject {
            put("candidates", buildJsonArray {
                add(buildJsonObject {
                    put("content", buildJsonObject {
                        put("role", "model")
                        put("parts", buildJsonArray { add(buildJsonObject { put("text", answer(prompt)) }) })
                    })
                    put("finishReason", "STOP")
                })
            })
        }
        return 200 to reply
    }

    private fun error(code: Int, status: String, message: String): Pair<Int, JsonObject> =
        code to buildJsonObject {
            put("error", buildJsonObject {
                put("code", code)
                put("message", message)
                put("status", status)
            })
        }

    companion object {
        /** The reply text, worked out from the prompt alone. */
        fun answer(prompt: String): String {
            val content = prompt.substringAfter("Konten:", "").substringBefore("Buat ringkasan yang:").trim()
            if (content.isNotEmpty()) {
                val fileName = prompt.substringAfter("Judul File:", "").substringBefore('\n').trim()
                val sentences = content.split(Regex("(?<=[.!?])\\s+")).filter { it.isNotBlank() }.take(2)
                return "**Ringkasan $fileName**\n\n" + sentences.joinToString("\n") { "- ${it.trim()}" }
            }
            val question = prompt.substringAfter("Pertanyaan:", prompt).substringBefore("\n\n").trim()
            val words = question.lowercase().split(Regex("\\W+")).filter { it.length > 2 }.toSet()
            val titles = Regex("- Judul: (.*)").findAll(prompt).map { it.groupValues[1].trim() }.toList()
            val matching = titles.filter { title -> title.lowercase().split(Regex("\\W+")).any { it in words } }
            return "Pertanyaan: $question\n" + if (matching.isEmpty()) {
                "Tidak ada catatan yang cocok dari ${titles.size} catatan."
            } else {
                "Catatan yang cocok: ${matching.joinToString(", ")}"
            }
        }
    }
}

/** Starts the stand-in on 127.0.0.1: arguments [port, default 8080] [required key]. */
fun main(args: Array<String>) {
    val server = GeminiStandInServer(args.getOrNull(0)?.toInt() ?: 8080, args.getOrNull(1)).start()
    println("Gemini stand-in listening on ${server.endpoint}")
}
