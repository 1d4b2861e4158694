package com.norrania.studi.api

import com.google.gson.annotations.SerializedName

// Response model
data class GeminiCandidate(
    @SerializedName("content") var content: GeminiContent?,
    @SerializedName("finishReason") var finishReason: String?,
    @SerializedName("safetyRatings") var safetyRatings: List<Any>?
)
