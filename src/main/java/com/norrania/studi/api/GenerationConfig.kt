/*
 * Optional output settings; Gson leaves a null token cap or temperature out of the serialized
 * JSON.
 */
package com.norrania.studi.api

import com.google.gson.annotations.SerializedName

data class GenerationConfig(
    @SerializedName("maxOutputTokens")
    val maxOutputTokens: Int? = null,
    @SerializedName("temperature")
    val temperature: Float? = null
)
