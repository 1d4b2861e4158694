package app.dispatch

import androidx.activity.result.ActivityResultCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import app.ui.SignInResultHandler
import com.norrania.studi.ui.chat.SavedChatFragment

/**
 * kind 1: a sign-in success handed to a function (target, e.g. DispatchFunction); kind 2: a
 * Firebase sign-in that completed, handed to a SignInResultHandler (target); kind 25: the
 * permission answer of SavedChatFragment (target).
 */
class TaggedCallback(val target: Any?, val kind: Int) : OnSuccessListener<Any?>, OnCompleteListener<AuthResult>,
    ActivityResultCallback<Map<String, Boolean>> {
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        (target as Function1<Any?, Any?>).invoke(result)
    }

    override fun onComplete(task: Task<AuthResult>) {
        (target as SignInResultHandler).onComplete(task)
    }

    override fun onActivityResult(result: Map<String, Boolean>) {
        (target as SavedChatFragment).onCameraPermissionResult(result)
    }
}
