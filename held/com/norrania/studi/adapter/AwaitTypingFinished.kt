/*
 * Once the job finishes, clears the adapter fragment's typing flag and pending typing callback.
 */
package com.norrania.studi.adapter

import kotlinx.coroutines.Job

suspend fun awaitTypingFinished(job: Job, adapter: SavedChatAdapter) {
    job.join()
    // Skipped when the adapter has no fragment.
    adapter.fragment?.apply {
        isTyping = false
        typingHandler.removeCallbacks(typingRunnable)
    }
}
