package app.ui

import android.util.Log
import android.widget.TextView
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.norrania.studi.R
import com.norrania.studi.ui.more.MoreFragment

/** The Firebase side of a Google sign-in: shows the signed-in account on MoreFragment, or the failure. */
class SignInResultHandler(
    private val nameView: TextView,
    private val fragment: MoreFragment,
    private val emailView: TextView,
    private val statusView: TextView,
) {
    fun onComplete(task: Task<AuthResult>) {
        if (!fragment.isAdded) return
        if (task.isSuccessful) {
            MoreFragment.bindAccountInfo(nameView, fragment, emailView, statusView)
        } else {
            Log.e("AUTH", "Firebase sign-in failed", task.exception)
            statusView.setText(R.string.account_sign_in_failed)
        }
    }
}
