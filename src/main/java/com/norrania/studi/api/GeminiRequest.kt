/*
 * Top-level request body: content turns in order, plus optional generation settings that Gson
 * omits when null.
 */
package com.norrania.studi.api

import com.google.gson.annotations.SerializedName

data class GeminiRequest(
    @SerializedName("contents")
    val contents: List<GeminiContent>,
    @SerializedName("generationConfig")
    val generationConfig: GenerationConfig? = null
)
