/*
 * One piece of a turn, holding text, inline data or both; Gson omits whichever is null by default.
 */
package com.norrania.studi.api

import com.google.gson.annotations.SerializedName

data class GeminiPart(
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("inlineData")
    val inlineData: InlineData? = null
)
