package com.norrania.studi.adapter

import android.widget.TextView
import kotlinx.coroutines.delay

// Shows the text one more character at a time, waiting intervalMs before each step.
suspend fun revealText(text: String, intervalMs: Long, view: TextView) {
    // Empty text leaves the view unchanged; 5 chars at 50ms take 250ms.
    for (i in 1..text.length) {
        delay(intervalMs)
        view.text = text.take(i)
    }
}
