package app.ui

import app.ads.ButtonEnableTextWatcher
import app.ads.MiscCallbacks
import app.ui.historychat.OverlayDismissListener
import app.ui.historychat.SendMessageListener
import app.dispatch.TaggedCallback

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.norrania.studi.R
import com.norrania.studi.data.ChatModel
import com.norrania.studi.ui.history.HistoryChatFragment
import com.norrania.studi.ui.more.MoreFragment

/**
 * Variant 0 toggles account sign-in on MoreFragment, and any other value opens the history chat
 * reply panel.
 */
class ClickHandler(
  val first: Any?,
  val second: Any?,
  val third: Any?,
  val fourth: Any?,
  val variant: Int
) : View.OnClickListener {
  override fun onClick(v: View) {
    when (this.variant) {
      0 -> {
        val fragment = first as MoreFragment
        val tvName = second as TextView
        val tvEmail = third as TextView
        val tvAuthStatus = fourth as TextView
        val user = FirebaseAuth.getInstance().currentUser
        // A signed-in account is signed out and replaced by an anonymous session; otherwise Google sign-in starts.
        if (user != null && !user.isAnonymous) {
          FirebaseAuth.getInstance().signOut()
          val task = FirebaseAuth.getInstance().signInAnonymously()
          val listener = DispatchFunction(0)
          task.addOnSuccessListener(TaggedCallback(listener, 1)).addOnFailureListener(MiscCallbacks(1))
          // This runs right after signOut, without waiting for the anonymous sign-in task to
          // finish.
          MoreFragment.bindAccountInfo(tvName, fragment, tvEmail, tvAuthStatus)
        } else {
          val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
          val serverClientId = fragment.getString(R.string.default_web_client_id)
          builder.requestIdToken(serverClientId).requestEmail()
          val gso = builder.build()
          val client = GoogleSignIn.getClient(fragment.requireContext(), gso)
          fragment.googleSignInLauncher.launch(client.signInIntent)
        }
      }
      else -> {
        val hiddenLayout: View = first as ConstraintLayout
        val rootView = second as View
        val fragment = third as HistoryChatFragment
        val chat = fourth as ChatModel
        // The tapped layout is hidden while the overlay and the reply panel are shown.
        hiddenLayout.visibility = View.GONE
        val layout = rootView.findViewById<ConstraintLayout>(R.id.edit_panel)
        val sendButton = layout.findViewById<TextView>(R.id.button_send_edit)
        val input = layout.findViewById<TextInputEditText>(R.id.edit_input)
        val overlayer = fragment.overlayer
        overlayer.visibility = View.VISIBLE
        layout.visibility = View.VISIBLE
        layout.findViewById<ImageView>(R.id.close_edit).setOnClickListener(OverlayDismissListener(layout, fragment))
        // A missing input view throws here. Each click swaps the last opening's text watcher for
        // a new one, as the click listeners below replace earlier ones.
        input!!.removeTextChangedListener(fragment.replyWatcher)
        input.addTextChangedListener(ButtonEnableTextWatcher(sendButton, 6).also { fragment.replyWatcher = it })
        // Opens empty, so the watcher disables Save until something is typed
        input.setText("")
        sendButton.setOnClickListener(SendMessageListener(fragment, chat, input, layout, rootView))
      }
    }
  }
}
