/*
 * Feedback on the prompt: blockReason stays null unless the JSON supplies one, and ratings are
 * kept as untyped elements.
 */
package com.norrania.studi.api

import com.google.gson.annotations.SerializedName

data class PromptFeedback(
    @SerializedName("blockReason")
    var blockReason: String? = null,
    @SerializedName("safetyRatings")
    var safetyRatings: List<Any>? = null
)
