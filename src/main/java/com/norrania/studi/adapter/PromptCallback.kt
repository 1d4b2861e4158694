package com.norrania.studi.adapter

import com.norrania.studi.data.PromptBoxe

/**
 * ImageTextAdapter's tap listener: the tapped item and its bound position.
 */
fun interface PromptCallback {
    fun onCategoryClick(item: PromptBoxe, position: Int)
}
