/*
 * Adds the signed-in Firebase user's ID token to each outgoing OkHttp request as a Bearer
 * Authorization header. When there is no user, or the token fetch throws, the request goes out
 * unchanged rather than failing, and the server decides how to handle it. The token is fetched by
 * blocking the calling OkHttp thread until the Firebase task completes.
 */
package com.norrania.studi.api

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class FirebaseAuthInterceptor : Interceptor {
    private val TAG = "FirebaseAuthInterceptor"

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        Log.d(TAG, "Request URL: ${originalRequest.url}")

        val user: FirebaseUser? = FirebaseAuth.getInstance().currentUser

        val idToken = if (user == null) {
            Log.w(TAG, "No Firebase user signed in")
            null
        } else {
            try {
                getFirebaseIdToken(user)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to get Firebase ID token: ${e.message}", e)
                null
            }
        }

        val request = if (idToken != null) {
            Log.d(TAG, "Token attached (${idToken.take(20)}...)")

            originalRequest.newBuilder()
                .header("Authorization", "Bearer $idToken")
                .build()
        } else {
            Log.w(TAG, "No Firebase ID token available - request may be rejected")
            originalRequest
        }

        val response = chain.proceed(request)
        Log.d(TAG, "Response code: ${response.code}")
        return response
    }

    private fun getFirebaseIdToken(user: FirebaseUser): String? = runBlocking {
        val forceRefresh = false // Set to true if you want fresh token
        // With forceRefresh false, Firebase returns its cached token and fetches a new one only
        // when the cached one has expired.
        user.getIdToken(forceRefresh).await().token
    }
}
