/*
 * Shows saved chats in a RecyclerView, one inflated chat_item row per ChatModel with its title.
 * Each row's container and icon get a ChatItemClickListener that reads savedChats and
 * chatCallbacks back from this adapter.
 */
package com.norrania.studi.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.R
import com.norrania.studi.data.ChatModel
import app.ui.historychat.ChatListCallback

class ChatAdapter(
    val savedChats: List<ChatModel>,
    val chatCallbacks: ChatListCallback,
) : RecyclerView.Adapter<ChatViewHolder>() {

    override fun getItemCount(): Int = savedChats.size

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val chat = savedChats[position]
        holder.titleText.text = chat.title

        // Set click listeners using appropriate listener class
        holder.itemContainer.setOnClickListener(ChatItemClickListener(holder, this, 0)) // 0 for item click
        holder.iconImage.setOnClickListener(ChatItemClickListener(holder, this, 1))     // 1 for icon click
    }

    /**
     * attachToRoot is false because RecyclerView adds the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder =
        ChatViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.chat_item, parent, false))
}
