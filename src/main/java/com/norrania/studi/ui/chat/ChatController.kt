package com.norrania.studi.ui.chat

import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Holds a screen's views for the listeners that act on them.
 * Chat shape: the chat screen and its root view (message actions reach the fragment and the copy banner).
 * Explore shape: the root layout and its full-screen overlay.
 */
class ChatController private constructor(
    val kind: Int,
    val chatFragment: ChatFragment?,
    val root: View?,
    val view: View?
) {
    constructor(kind: Int, chatFragment: ChatFragment, view: View) : this(kind, chatFragment, view, view)

    constructor(kind: Int, root: ConstraintLayout, overlay: FrameLayout) : this(kind, null, root, overlay)
}
