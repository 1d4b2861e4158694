/*
 * Handles taps on a saved-chat row. clickMode 0 opens the tapped chat by navigating to
 * nav_chat_from_history with its id as the "chatId" argument. Any other mode toggles the shared
 * options layout and the fragment's overlay, and on opening binds the deleteChat, renameChat and
 * addFavorite views to that row's chat. Both paths read the chat list and callbacks from the
 * adapter and ignore taps while the holder has no adapter position.
 */
package com.norrania.studi.adapter

import app.ads.ClickDispatcher
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.R
import app.ui.ClickHandler
import app.ui.historychat.ChatOptionsListener
import app.ui.historychat.OverlayDismissListener

class ChatItemClickListener(
    val holder: ChatViewHolder,
    val adapter: ChatAdapter,
    val clickMode: Int // 0 = item, 1 = icon
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (clickMode) {
            0 -> { // Item click
                val chats = adapter.savedChats
                // absoluteAdapterPosition is NO_POSITION (-1) while the row is being removed or
                // not yet laid out, and savedChats[-1] would throw.
                val position = holder.absoluteAdapterPosition

                if (position != RecyclerView.NO_POSITION) {
                    Log.d("ItemClick", "Clicked on chat: ${chats[position].title}, position: $position")
                    val callback = adapter.chatCallbacks
                    val chat = chats[position]

                    // Navigation is attempted only while the fragment is attached, so a tap
                    // arriving after it is removed does nothing.
                    if (callback.fragment.isAdded) {
                        try {
                            val args = Bundle().apply {
                                putLong("chatId", chat.id)
                            }
                            // findNavController throws IllegalArgumentException when navView has
                            // no NavController, and navigate throws the same when the action is
                            // not valid from the current destination; either case is logged and
                            // the tap is dropped.
                            val navController = Navigation.findNavController(callback.navView)
                            navController.navigate(R.id.nav_chat_from_history, args, null)
                        } catch (e: IllegalArgumentException) {
                            Log.e("HistoryChatFragment", "Navigation failed", e)
                        }
                    }
                }
            }

            else -> { // Icon click
                val position = holder.absoluteAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val callback = adapter.chatCallbacks
                    val chat = adapter.savedChats[position]
                    val fragment = callback.fragment
                    val layout = callback.layout

                    // The layout's visibility is the toggle state: GONE means closed, so this tap
                    // opens it and the overlay; any other state makes the tap close both.
                    if (layout.visibility == View.GONE) {
                        fragment.overlayer.visibility = View.VISIBLE
                        layout.visibility = View.VISIBLE

                        if (layout.visibility == View.VISIBLE) {
                            // The overlay gets an OverlayDismissListener bound to this fragment
                            // and layout with mode 0.
                            fragment.overlayer.setOnClickListener(
                                OverlayDismissListener(
                                    fragment,
                                    layout,
                                    0
                                )
                            )
                        }

                        // The option views live in the shared layout, and setOnClickListener
                        // replaces their previous listeners on every open, so they act on the chat
                        // of the row opened last.
                        val deleteTextView = layout.findViewById<TextView>(R.id.deleteChat)
                        val titleTextView = layout.findViewById<TextView>(R.id.renameChat)
                        val favoriteTextView = layout.findViewById<TextView>(R.id.addFavorite)

                        val navView = callback.navView

                        deleteTextView.setOnClickListener(
                            ClickHandler(
                                layout,
                                navView,
                                fragment,
                                chat,
                                2
                            )
                        )

                        titleTextView.setOnClickListener(
                            ClickDispatcher(
                                16,
                                chat,
                                fragment
                            )
                        )

                        favoriteTextView.setOnClickListener(
                            ChatOptionsListener(
                                callback.navView,
                                callback.layout,
                                fragment,
                                chat,
                                callback.recyclerView,
                                callback.chats
                            )
                        )
                    } else {
                        // The overlay is hidden together with the layout, so this path leaves
                        // neither of them showing.
                        layout.visibility = View.GONE
                        fragment.overlayer.visibility = View.GONE
                    }
                }
            }
        }
    }

}
