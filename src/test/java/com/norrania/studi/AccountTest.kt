/*
 * Robolectric test of the More screen's account area. It starts signed out, taps sign-in, answers
 * the started activity with a Google sign-in account, and checks that name, email and status text
 * update.
 */
package com.norrania.studi

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import com.norrania.studi.ui.more.MoreFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Test
    fun signedOutThenAGoogleSignInResultShowsTheAccount() {
        // Clears any signed-in user so the screen opens in the signed-out state.
        FirebaseAuth.getInstance().signOut()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, MoreFragment()).commitNow()
        // Runs pending main-looper work so the fragment has bound its views before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        val name = activity.findViewById<TextView>(R.id.tvName)
        val email = activity.findViewById<TextView>(R.id.tvEmail)
        assertEquals(activity.getString(R.string.account_signed_out), activity.findViewById<TextView>(R.id.tvAuthStatus).text)
        assertEquals("", email.text.toString())

        activity.findViewById<View>(R.id.buttonSignIn).performClick()
        // The sign-in tap has to start an activity for result. This intent is what the result is
        // delivered against.
        val signIn = shadowOf(activity).nextStartedActivityForResult.intent
        // What Google sign-in returns: the account, with an ID token naming the user
        val claims = """{"sub":"42","name":"Ada Lovelace","email":"ada@example.com"}"""
        // The token's middle part is the claims JSON in URL-safe Base64, with no padding or line
        // breaks.
        val token = "e30." + Base64.encodeToString(claims.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) + ".sig"
        val account = GoogleSignInAccount.zab(
            """{"id":"42","tokenId":"$token","email":"ada@example.com","displayName":"Ada Lovelace",""" +
                """"expirationTime":"4102444800","obfuscatedIdentifier":"42","grantedScopes":["email"]}""",
        )
        // The account travels back under the "googleSignInAccount" extra, as a successful result
        // for the intent that was started.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        shadowOf(Looper.getMainLooper()).idle()
        // Name and email have to match the account's display name and email fields.
        assertEquals("Ada Lovelace", name.text.toString())
        assertEquals("ada@example.com", email.text.toString())
        assertEquals(activity.getString(R.string.account_signed_in), activity.findViewById<TextView>(R.id.tvAuthStatus).text)
    }
}
