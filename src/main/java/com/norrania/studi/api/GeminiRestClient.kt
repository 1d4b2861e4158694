/*
 * Sends chat messages, optionally with images, to a backend endpoint and returns the model's reply
 * text. Each call appends the user turn to history and posts the full history with the current
 * model name. On success it appends the reply as a model turn; on failure it removes the last
 * history entry. Requests go through an OkHttp client with long timeouts, whose interceptor
 * attaches the Firebase ID token.
 */
package com.norrania.studi.api

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import android.util.Log
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.norrania.studi.RemoteConfigStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Keeps the whole conversation and resends all of it on every call. Holds one chat history for
 * the whole process, so callers should share it via getInstance.
 */
class GeminiRestClient(private val context: Context) {

    companion object {
        @Volatile private var instance: GeminiRestClient? = null

        /**
         * The volatile read skips the lock once the instance is set, and the second check inside
         * the lock stops two threads from each building a client. Only the application context is
         * kept, so the singleton does not hold on to an Activity.
         */
        fun getInstance(context: Context): GeminiRestClient =
            instance ?: synchronized(this) {
                instance ?: GeminiRestClient(context.applicationContext).also { instance = it }
            }
    }

    private val api: GeminiApi

    // Conversation so far, sent in full with every request
    val history = ArrayList<GeminiContent>()

    init {
        val gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
            .create()

        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(FirebaseAuthInterceptor())
            .build()

        api = Retrofit.Builder()
            // The system property studi.apiBaseUrl, when set, points the client at another backend.
            .baseUrl(System.getProperty("studi.apiBaseUrl", "https://cloud-functions.example/"))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(GeminiApi::class.java)
    }

    /**
     * Read on every request, so a model set in remote config applies to the next call; the first
     * entry's geminiModel wins, and a missing config or value falls back to the default name.
     */
    val modelName: String
        get() = RemoteConfigStore.loadRemoteConfig(context)?.firstOrNull()?.geminiModel
            ?: "gemini-2.5-flash-lite"

    /**
     * Images come first, each as a JPEG at quality 85 encoded to base64 without line breaks, and
     * the text comes last; blank text adds no part, so the result can hold images alone or be
     * empty.
     */
    private fun buildParts(text: String, bitmaps: List<Bitmap>?): List<GeminiPart> {
        val parts = mutableListOf<GeminiPart>()
        bitmaps?.forEach { bitmap ->
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos)
            val base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
            parts.add(GeminiPart(inlineData = InlineData(data = base64)))
        }
        if (text.isNotBlank()) {
            parts.add(GeminiPart(text = text))
        }
        return parts
    }

    suspend fun sendMessage(text: String, images: ArrayList<Bitmap>?): Result<String> {
        return withContext(Dispatchers.IO) {
            try {
                // Add user message to history
                history.add(GeminiContent("user", buildParts(text, images)))

                // Prepare request
                val request = CloudFunctionRequest(
                    model = modelName,
                    request = GeminiRequest(history.toList()) // pass a copy of the history
                )

                // Call backend
                val response = api.generateContent(request)
                // Only the first part of the first candidate is used; a null anywhere along the
                // path throws, so the catch block rolls back the user turn.
                val responseText = response.candidates
                    ?.firstOrNull()
                    ?.content
                    ?.parts
                    ?.firstOrNull()
                    ?.text ?: throw Exception("No response text received")

                // Add model response to history
                history.add(GeminiContent("model", listOf(GeminiPart(responseText))))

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
