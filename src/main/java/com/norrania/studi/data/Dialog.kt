package com.norrania.studi.data

/**
 * dialog_type is an unchecked String; multi_choice_items holds the offered choices. dialog_id names the
 * step's [[dialog_id]] token in the prompt's prompt_format.
 */
data class Dialog(
    val dialog_text: String,
    val dialog_type: String,
    val multi_choice_items: List<MultiChoiceItem>,
    val dialog_id: String
)
