/*
 * Response body parsed by Gson into mutable, nullable sections; any section absent from the JSON
 * stays null, so callers must check candidates before reading them.
 */
package com.norrania.studi.api

import com.google.gson.annotations.SerializedName

data class GeminiResponse(
    @SerializedName("candidates")
    var candidates: List<GeminiCandidate>? = null,
    @SerializedName("promptFeedback")
    var promptFeedback: PromptFeedback? = null,
    @SerializedName("usageMetadata")
    var usageMetadata: UsageMetadata? = null
)
