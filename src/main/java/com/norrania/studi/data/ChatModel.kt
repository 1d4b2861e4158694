/*
 * Holds one chat: its id, title, Messages list and three optional strings.
 */
package com.norrania.studi.data

data class ChatModel(
    val id: Long,
    val title: String,
    val messages: List<Messages>,
    val imgLink: String?,
    val botName: String?,
    val initialMessage: String?
)
