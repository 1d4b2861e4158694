/*
 * Embedded payload carried as a string alongside its MIME type, which defaults to JPEG.
 */
package com.norrania.studi.api

import com.google.gson.annotations.SerializedName

data class InlineData(
    @SerializedName("mimeType")
    val mimeType: String = "image/jpeg",
    @SerializedName("data")
    val data: String
)
