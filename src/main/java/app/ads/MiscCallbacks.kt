package app.ads

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

/** kind 1: the anonymous sign-in after a sign-out failed. */
class MiscCallbacks(val kind: Int) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        Log.e("AUTH", "Anonymous sign-in failed", exception)
    }
}
