// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served here): the members the app
// calls. A Google sign-in completes with the account its ID token carries; the session lives in memory.
package com.google.firebase.auth

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.util.UUID

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    /**
     * The token is decoded locally without any signature check, unlike Firebase, whose servers
     * verify it before signing in.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val claims = try {
            val payload = credential.idToken.split('.')[1]
            JSONObject(String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
        } catch (e: Exception) {
            return Tasks.forException(IllegalArgumentException("The supplied auth credential is malformed", e))
        }
        val user = FirebaseUser(
            claims.optString("sub", UUID.randomUUID().toString()),
            false,
            claims.optString("name").ifEmpty { null },
            claims.optString("email").ifEmpty { null },
            credential.idToken,
        )
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signInAnonymously(): Task<AuthResult> {
        val uid = UUID.randomUUID().toString()
        val token = Base64.encodeToString(JSONObject().put("sub", uid).toString().toByteArray(),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val user = FirebaseUser(uid, true, null, null, "e30.$token.")
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class AuthResult(val user: FirebaseUser?)

class FirebaseUser internal constructor(
    val uid: String,
    val isAnonymous: Boolean,
    val displayName: String?,
    val email: String?,
    private val idToken: String,
) {
    /**
     * forceRefresh is ignored and the stored token is returned, unlike Firebase, which fetches a
     * fresh token when it is true.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forResult(GetTokenResult(idToken))
}

class GetTokenResult(val token: String?)

class AuthCredential internal constructor(val idToken: String)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(idToken.orEmpty())
}
