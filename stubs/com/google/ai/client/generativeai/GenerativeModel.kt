// Stand-in for the Google AI client SDK (com.google.ai.client.generativeai), which no registry
// reachable here serves. Only the members NotesAI calls: GenerativeModel(modelName, apiKey),
// generateContent(prompt) and the response's text. It talks to the real Gemini REST API, or to
// whatever the endpoint setting names (system property gemini.endpoint or environment variable
// GEMINI_ENDPOINT), such as the stand-in server in stubs/gemini.
package com.google.ai.client.generativeai

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class GenerativeModel(val modelName: String, val apiKey: String) {

    /**
     * POSTs the prompt as one user turn to {endpoint}/v1beta/models/{model}:generateContent. An
     * error reply becomes an IOException whose message carries the HTTP code, status and message.
     */
    suspend fun generateContent(prompt: String): GenerateContentResponse = withContext(Dispatchers.IO) {
        val body = buildJsonObject {
            put("contents", buildJsonArray {
                add(buildJsonObject {
                    put("role", "user")
                    put("parts", buildJsonArray { add(buildJsonObject { put("text", prompt) }) })
                })
            })
        }
        val connection = URL("${endpoint()}/v1beta/models/$modelName:generateContent").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 30_000
            connection.readTimeout = 120_000
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.setRequestProperty("x-goog-api-key", apiKey)
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val reply = stream?.use { it.readBytes().decodeToString() }.orEmpty()
            val json = runCatching { Json.parseToJsonElement(reply).jsonObject }.getOrNull()
            if (code !in 200..299) {
                val error = json?.get("error") as? JsonObject
                val status = error?.get("status")?.jsonPrimitive?.content ?: ""
                val message = error?.get("message")?.jsonPrimitive?.content ?: reply
                throw IOException("HTTP $code $status: $message")
            }
            val parts = json?.get("candidates")?.jsonArray?.firstOrNull()?.jsonObject
                ?.get("content")?.jsonObject?.get("parts")?.jsonArray
            GenerateContentResponse(
                parts?.mapNotNull { (it as? JsonObject)?.get("text")?.jsonPrimitive?.content }
                    ?.takeIf { it.isNotEmpty() }?.joinToString("")
            )
        } finally {
            connection.disconnect()
        }
    }

    private fun endpoint(): String =
        (System.getProperty("gemini.endpoint") ?: System.getenv("GEMINI_ENDPOINT")
            ?: "https://generativelanguage.googleapis.com").trimEnd('/')
}

/**
 * The reply: all text parts of the first candidate, or null when it has none.
 */
class GenerateContentResponse(val text: String?)
