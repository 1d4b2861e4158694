/*
 * Wraps the text of one choice, listed in Dialog.multi_choice_items.
 */
package com.norrania.studi.data

data class MultiChoiceItem(
val item_text: String,


)
