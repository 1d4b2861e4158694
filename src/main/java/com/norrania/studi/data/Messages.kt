package com.norrania.studi.data

// Chat message
data class Messages(val id: Long, val chatId: Long, val text: String, val imagePath: String? = null,
    val imagePath2: String? = null, val isSentByUser: Boolean, val isHidden : Boolean, val isTextHidden : Boolean)
