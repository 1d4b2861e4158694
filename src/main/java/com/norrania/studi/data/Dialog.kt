package com.norrania.studi.data

/**
 * dialog_type is an unchecked String; multi_choice_items holds the offered choices.
 */
data class Dialog(
    val dialog_text: String,
    val dialog_type: String,
    val multi_choice_items: List<MultiChoiceItem>
)
