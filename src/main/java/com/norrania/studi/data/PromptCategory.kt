/*
 * Holds one prompt category's titles, prompt boxes, opening message, type and prompt.
 */
package com.norrania.studi.data

data class PromptCategory(
    val main_subtitle: String,
    val main_title: String,
    val prompt_boxes: List<PromptBoxe>,
    val initial_message: String,
    val type: String,
    val prompt: String
)
