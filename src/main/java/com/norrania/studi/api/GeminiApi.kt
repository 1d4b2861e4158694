/*
 * Retrofit POST of a CloudFunctionRequest to the gemini path, returning the decoded
 * GeminiResponse.
 */
package com.norrania.studi.api

import retrofit2.http.Body
import retrofit2.http.POST

interface GeminiApi {
    @POST("gemini")
    suspend fun generateContent(
        @Body request: CloudFunctionRequest
    ): GeminiResponse
}
