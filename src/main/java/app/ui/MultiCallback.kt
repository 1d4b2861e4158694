/*
 * Turns the Google sign-in activity result into a Firebase sign-in. The returned account's ID
 * token becomes a Google credential, and the Firebase result goes to a SignInResultHandler built
 * from the fragment and its three text views. A failed Google sign-in is only logged.
 */
package app.ui

import app.dispatch.TaggedCallback

import android.util.Log
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.norrania.studi.ui.more.MoreFragment

// The Google sign-in result of MoreFragment's googleSignInLauncher, with the views it fills.
class MultiCallback(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?) :
  ActivityResultCallback<ActivityResult> {

  override fun onActivityResult(result: ActivityResult) {
    val fragment = this.first as MoreFragment
    val nameTextView = this.second as TextView
    val emailTextView = this.third as TextView
    val statusTextView = this.fourth as TextView
    val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
    try {
      // getResult rethrows a failed Google sign-in as ApiException, which is caught below.
      val signinAccount = task.getResult(ApiException::class.java)
      // The token is present because ClickHandler asks for it with requestIdToken; a null token
      // throws NullPointerException here, outside the catch.
      val idToken = signinAccount.idToken!!
      val listener = SignInResultHandler(nameTextView, fragment, emailTextView, statusTextView)
      val cred = GoogleAuthProvider.getCredential(idToken, null)
      // Tag 2 routes completion, whether success or failure, to SignInResultHandler, which fills
      // the views.
      FirebaseAuth.getInstance().signInWithCredential(cred).addOnCompleteListener(TaggedCallback(listener, 2))
    } catch (e: ApiException) {
      // Only ApiException is caught, so the views keep their previous text.
      Log.e("AUTH", "Google sign-in failed", e)
    }
  }
}
