package com.norrania.studi.adapter

import com.norrania.studi.data.PromptBoxe

/** TextPromptAdapter's tap listener: the tapped item and its bound position. */
interface PromptBoxListener {
    fun onBoxeClick(prompt: PromptBoxe, index: Int)
}
