/*
 * On click, saves the input field's text as a message for the chat. It then closes the panel and
 * the overlay, hides the soft keyboard, and finally calls the fragment's setupViews with
 * anchorView.
 */
package app.ui.historychat

import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputEditText
import com.norrania.studi.data.ChatModel
import com.norrania.studi.ui.history.HistoryChatFragment

class SendMessageListener(
    val fragment: HistoryChatFragment,
    val chat: ChatModel,
    val inputField: TextInputEditText,
    val panel: ConstraintLayout,
    val anchorView: View
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val text = inputField.text.toString()
        fragment.dbHelper.addMessage(chat.id, text)

        panel.visibility = View.GONE
        fragment.overlayer.visibility = View.GONE

        val imm =
            fragment.requireActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // anchorView supplies the window token that the keyboard is hidden from. The flag 0 asks
        // for no special hide behaviour.
        imm.hideSoftInputFromWindow(anchorView.windowToken, 0)

        fragment.setupViews(anchorView)
    }
}
