package com.norrania.studi.ui.history

import android.os.Bundle
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.BackKeyListener
import app.ui.historychat.ChatListCallback
import com.norrania.studi.R
import com.norrania.studi.adapter.ChatAdapter
import database.ChatDatabaseHelper

/**
 * The History tab: the chats stored in chats.db. A row opens the chat; its icon opens the options popup.
 */
class HistoryChatFragment : Fragment() {

    // Shown behind the popups; a tap on it closes them
    lateinit var overlayer: View
    // The reply panel's text watcher, swapped on each opening
    var replyWatcher: TextWatcher? = null
    lateinit var dbHelper: ChatDatabaseHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dbHelper = ChatDatabaseHelper(requireContext(), "chats.db", null, 6)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_history_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        overlayer = view.findViewById(R.id.overlayer)
    }

    override fun onResume() {
        super.onResume()
        // The list is read again each time the tab is shown, so chats made meanwhile appear.
        setupViews(requireView())
        // Back is seen only by a focused view.
        requireView().isFocusableInTouchMode = true
        requireView().requestFocus()
        requireView().setOnKeyListener(BackKeyListener(this, 5))
    }

    /** Fills the list from the database; [view] is the screen's root view. */
    fun setupViews(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.historyRecyclerView)
        val layout = view.findViewById<ConstraintLayout>(R.id.chatOptionsLayout)
        val chats = dbHelper.getAllChats().toMutableList()
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = ChatAdapter(chats, ChatListCallback(this, view, layout, recyclerView, chats))
    }
}
