package com.norrania.studi.api

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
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
 * Holds one chat history for the whole process, so callers should share it via getInstance.
 */
class GeminiRestClient(private val context: Context) {

    companion object {
        @Volatile private var instance: GeminiRestClient? = null

        fun getInstance(context: Context): GeminiRestClient =
            instance ?: synchronized(this) {
                // Double-checked locking. The application context keeps the singleton from holding
                // an Activity.
                instance ?: GeminiRestClient(context.applicationContext).also { instance = it }
            }
    }

    private val api: GeminiApi

    // Conversation so far, sent in full with every request
    private val history = mutableListOf<GeminiContent>()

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
            .baseUrl("https://cloud-functions.example/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(GeminiApi::class.java)
    }

    private fun getModelName(): String {
        // Uses the model from the first remote config entry and falls back when that is missing.
        return RemoteConfigStore.loadRemoteConfig(context)?.firstOrNull()?.geminiModel
            ?: "gemini-2.5-flash-lite"
    }

    private fun buildParts(text: String, bitmaps: List<Bitmap>?): List<GeminiPart> {
        val parts = mutableListOf<GeminiPart>()
        bitmaps?.forEach { bitmap ->
            val baos = ByteArrayOutputStream()
            // JPEG output matches InlineData's default image/jpeg mime type.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos)
            // NO_WRAP keeps line breaks out of the JSON string.
            val base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
            parts.add(GeminiPart(inlineData = InlineData(data = base64)))
        }
        // Blank text adds no part. With no bitmaps either, parts is empty.
        if (text.isNotBlank()) {
            parts.add(GeminiPart(text = text))
        }
        return parts
    }

    suspend fun sendMessage(text: String, bitmaps: ArrayList<Bitmap>?): Result<GeminiResponse> =
        withContext(Dispatchers.IO) {
            runCatching {
                // Added before the call because every request carries the whole history.
                history.add(GeminiContent("user", buildParts(text, bitmaps)))

                val request = GeminiRequest(contents = history)
                val response = api.chat(getModelName(), request)

                // A null body, as for a non-2xx reply, becomes a failed Result.
                val body = response.body()
                    ?: throw RuntimeException("Empty response from server")

                // Only the first candidate's content is kept as the model turn.
                val candidate = body.candidates?.firstOrNull()
                if (candidate != null) {
                    history.add(candidate.content)
                }

                body
            }
        }
}
