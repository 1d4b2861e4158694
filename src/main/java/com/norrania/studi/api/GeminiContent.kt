/*
 * One conversation turn serialized by Gson: an optional role plus its ordered parts.
 */
package com.norrania.studi.api

import com.google.gson.annotations.SerializedName

data class GeminiContent(
    @SerializedName("role")
    val role: String?,
    @SerializedName("parts")
    val parts: List<GeminiPart>
)
