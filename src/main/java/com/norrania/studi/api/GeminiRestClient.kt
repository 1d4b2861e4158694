package com.norrania.studi.api

import android.graphics.Bitmap
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps the whole conversation and resends all of it on every call.
 */
class GeminiRestClient(private val api: GeminiApi) {

    private val history = ArrayList<GeminiContent>()

    suspend fun sendMessage(text: String, images: List<Bitmap>): Result<String> {
        return withContext(Dispatchers.IO) {
            try {
                // Add user message to history
                history.add(GeminiContent("user", buildParts(text, images)))

                // Prepare request
                val request = CloudFunctionRequest(
                    model = getModelName(),
                    request = GeminiRequest(history.toList()) // pass a copy of the history
                )

                // Call backend
                val response = api.generateContent(request)
                // Only the first part of the first candidate is kept; if absent, the throw lands
                // in the catch, which drops the last history entry.
                val responseText = response.candidates
                    ?.firstOrNull()
                    ?.content
                    ?.parts
                    ?.firstOrNull()
                    ?.text ?: throw Exception("No response text received")

                // Add model response to history
                history.add(GeminiContent("model", listOf(GeminiPart(responseText))))

                // Logs at most 100 characters of the reply.
                Log.d("GeminiRestClient", "Response received: ${responseText.take(100)}...")
                Result.success(responseText)

            } catch (e: Exception) {
                Log.e("GeminiRestClient", "Error sending message: ${e.message}", e)
                // Remove user message if request fails
                if (history.isNotEmpty()) history.removeAt(history.size - 1)
                Result.failure(e)
            }
        }
    }
}
