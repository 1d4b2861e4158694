/*
 * Token counts reported for one call; each stays at its null default whenever the JSON leaves that
 * count out.
 */
package com.norrania.studi.api

import com.google.gson.annotations.SerializedName

data class UsageMetadata(
    @SerializedName("promptTokenCount")
    var promptTokenCount: Int? = null,
    @SerializedName("candidatesTokenCount")
    var candidatesTokenCount: Int? = null,
    @SerializedName("totalTokenCount")
    var totalTokenCount: Int? = null
)
