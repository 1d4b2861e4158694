package viewmodel

import androidx.lifecycle.ViewModel
import com.norrania.studi.data.Messages

/** Keeps the chat's messages while the chat screen is away (e.g. at the camera). */
class ChatViewModel : ViewModel() {
    var messages: ArrayList<Messages>? = null
}
