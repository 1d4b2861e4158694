/*
 * Handles the two steps of deleting a history chat. A listener built with the container first
 * shows an options panel over the fragment's overlay. It then wires the panel's second option to a
 * new listener built with the container last, and that listener does the deletion. Deleting
 * removes the chat from the database, the adapter and the shared chats list, then shows a notice
 * that closes from its exit button or after two seconds.
 */
package app.ui.historychat

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.R
import com.norrania.studi.data.ChatModel
import com.norrania.studi.ui.chat.DelayedLayoutHider
import com.norrania.studi.ui.chat.LayoutHideClickListener
import com.norrania.studi.ui.history.HistoryChatFragment

// Mode 0 opens the delete confirmation panel, mode 1 deletes the chat
class ChatOptionsListener private constructor(
    val mode: Int,
    val layout: ConstraintLayout,
    val fragment: HistoryChatFragment,
    val chat: ChatModel,
    val recyclerView: RecyclerView,
    val chats: MutableList<ChatModel>,
    val container: View
) : View.OnClickListener {
    
    /**
     * The container comes first here, so the argument order alone selects mode 0. The other
     * constructor takes the same types with the container last, which selects mode 1.
     */
    constructor(
        container: View,
        layout: ConstraintLayout,
        fragment: HistoryChatFragment,
        chat: ChatModel,
        recyclerView: RecyclerView,
        chats: MutableList<ChatModel>
    ) : this(0, layout, fragment, chat, recyclerView, chats, container)

    constructor(
        layout: ConstraintLayout,
        fragment: HistoryChatFragment,
        chat: ChatModel,
        recyclerView: RecyclerView,
        chats: MutableList<ChatModel>,
        container: View
    ) : this(1, layout, fragment, chat, recyclerView, chats, container)

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                val optionsContainer = container.findViewById<ConstraintLayout>(R.id.options_container)
                layout.visibility = View.GONE
                fragment.overlayer.visibility = View.VISIBLE
                optionsContainer.visibility = View.VISIBLE

                val addOption = optionsContainer.findViewById<TextView>(R.id.options1)
                val deleteOption = optionsContainer.findViewById<TextView>(R.id.options2)

                // The nested listener receives optionsContainer as its layout, so in mode 1 the
                // options panel is the view that gets hidden.
                deleteOption.setOnClickListener(
                    ChatOptionsListener(
                        optionsContainer,
                        fragment,
                        chat,
                        recyclerView,
                        chats,
                        container
                    )
                )
                // The first option only closes the panel and the overlay, through the else branch
                // of OverlayDismissListener.
                addOption.setOnClickListener(
                    OverlayDismissListener(fragment, optionsContainer, 2)
                )
            }
            else -> {
                // Any mode other than 0 reaches this branch, but the private primary constructor
                // limits callers to modes 0 and 1.
                layout.visibility = View.GONE
                fragment.overlayer.visibility = View.GONE
                fragment.dbHelper.deleteChat(chat.id)
                // The index must be read before the chat is removed from the list. Otherwise
                // indexOf would return -1 and the adapter would be told about the wrong position.
                recyclerView.adapter?.notifyItemRemoved(chats.indexOf(chat))
                chats.remove(chat)

                val deleteInfo = container.findViewById<LinearLayout>(R.id.delete_info)
                deleteInfo.visibility = View.VISIBLE
                val exitButton = deleteInfo.findViewById<ImageView>(R.id.exit)
                exitButton.setOnClickListener(
                    LayoutHideClickListener(deleteInfo, 2)
                )

                // Handler() binds to the looper of the clicking thread. DelayedLayoutHider runs on
                // it 2000 ms later, alongside the exit button's listener.
                Handler().postDelayed(
                    DelayedLayoutHider(deleteInfo, 2),
                    2000L
                )
            }
        }
    }
}
