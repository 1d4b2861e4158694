/*
 * Groups a prompt card's display strings, its Dialog steps and prompt_format; every String field
 * is non-nullable.
 */
package com.norrania.studi.data

data class PromptBoxe(
    val card_color: String,
    val color_code: String,
    val dialogs: List<Dialog>,
    val image_url: String,
    val prompt_format: String,
    val subject: String,
    val subtitle: String,
    val text_color: String,
    val title: String,
    val initial_message:String,
    val character:String
)
