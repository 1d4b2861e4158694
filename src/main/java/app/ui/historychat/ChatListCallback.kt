package app.ui.historychat

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.data.ChatModel
import com.norrania.studi.ui.history.HistoryChatFragment

/**
 * What the history list's rows act on: the screen, its root view, the shared options popup, the list and the
 * chats it shows (the same list the adapter reads, so removing from it here removes the row).
 */
class ChatListCallback(
    val fragment: HistoryChatFragment,
    val navView: View,
    val layout: ConstraintLayout,
    val recyclerView: RecyclerView,
    val chats: MutableList<ChatModel>
)
