// Stand-in for the AI backend (the cloud function behind `<base>/gemini`), which this machine can't reach.
// It serves POST /gemini on the loopback address and answers a CloudFunctionRequest with GeminiResponse JSON
// computed from the request's last user turn (its text and how many images it carries).
package com.norrania.studi.stub

import com.google.gson.Gson
import com.norrania.studi.api.CloudFunctionRequest
import com.norrania.studi.api.GeminiCandidate
import com.norrania.studi.api.GeminiContent
import com.norrania.studi.api.GeminiPart
import com.norrania.studi.api.GeminiResponse
import com.norrania.studi.api.UsageMetadata
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

object AiBackendStub {
    private val gson = Gson()
    private var server: HttpServer? = null
    private var lastPort = 0

    /** Requests served so far, newest last. */
    val requests = ArrayList<CloudFunctionRequest>()

    /** Starts the server (once; a restart reuses the last port) and points `studi.apiBaseUrl` at it. */
    @JvmStatic
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), lastPort), 0).also {
            it.createContext("/gemini", ::handle)
            it.start()
            server = it
            lastPort = it.address.port
        }
        val url = "http://${running.address.hostString}:${running.address.port}/"
        System.setProperty("studi.apiBaseUrl", url)
        return url
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            if (it.requestMethod != "POST") return it.sendResponseHeaders(405, -1)
            val request = try {
                gson.fromJson(it.requestBody.reader().readText(), CloudFunctionRequest::class.java)
            } catch (e: Exception) {
                null
            }
            val turns = request?.request?.contents
            if (request == null || turns.isNullOrEmpty()) return it.sendResponseHeaders(400, -1)
            synchronized(this) { requests.add(request) }
            val body = gson.toJson(answer(request)).toByteArray()
            it.responseHeaders.add("Content-Type", "application/json")
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.write(body)
        }
    }

    private fun answer(request: CloudFunctionRequest): GeminiResponse {
        val lastUser = request.request.contents.lastOrNull { it.role == "user" }
        val text = lastUser?.parts?.mapNotNull { it.text }?.joinToString(" ").orEmpty()
        val images = lastUser?.parts?.count { it.inlineData != null } ?: 0
        val words = text.split(Regex("\\s+")).filter { it.isNotEmpty() }
        val reply = "About \"$text\": $images image(s), ${words.size} word(s), " +
            "turn ${request.request.contents.size} (${request.model})."
        return GeminiResponse(
            candidates = listOf(GeminiCandidate(GeminiContent("model", listOf(GeminiPart(reply))), "STOP", null)),
            usageMetadata = UsageMetadata(words.size, reply.length / 4, words.size + reply.length / 4)
        )
    }
}
