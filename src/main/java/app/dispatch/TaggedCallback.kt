package app.dispatch

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import app.ui.SignInResultHandler

/**
 * kind 1: a sign-in success handed to a function (target, e.g. DispatchFunction); kind 2: a
 * Firebase sign-in that completed, handed to a SignInResultHandler (target).
 */
class TaggedCallback(val target: Any?, val kind: Int) : OnSuccessListener<Any?>, OnCompleteListener<AuthResult> {
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        (target as Function1<Any?, Any?>).invoke(result)
    }

    override fun onComplete(task: Task<AuthResult>) {
        (target as SignInResultHandler).onComplete(task)
    }
}
