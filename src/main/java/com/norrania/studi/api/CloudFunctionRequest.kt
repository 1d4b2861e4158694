package com.norrania.studi.api

import com.google.gson.annotations.SerializedName

// Request model for Cloud Function
data class CloudFunctionRequest(
    @SerializedName("model") val model: String,
    @SerializedName("request") val request: GeminiRequest,
    @SerializedName("stream") val stream: Boolean = false
)
