package app.analytics

import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics

/**
 * Gives the screens the FirebaseAnalytics instance of the default Firebase app.
 */
object FirebaseAnalyticsHolder {
    @JvmStatic
    fun getAnalytics(): FirebaseAnalytics = Firebase.analytics
}
