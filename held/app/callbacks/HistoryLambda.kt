/*
 * Runs one of two callbacks chosen by kind, using up to four objects captured at construction and
 * one argument passed to invoke. Kind 0 edits preferences to record an encoded id. If the id is
 * already the latest, it refreshes the id's entry when the timestamp changed. Otherwise it trims
 * the smallest stored value when the count would reach 30, then adds the id and updates the count
 * and the latest id. Every other kind sets a navigation flag and passes the destination, arguments
 * and back-stack entry to the controller.
 */
package app.callbacks

import android.os.Bundle
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesKeys
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.internal.NavControllerImpl
import com.google.firebase.datastorage.c_2
import functions.ItemSelectionListener
import kotlin.jvm.internal.Ref

class HistoryLambda(
    val captured1: Any?,
    val captured2: Any?,
    val captured3: Any?,
    val captured4: Any?,
    val kind: Int,
) : ItemSelectionListener {
    override fun invoke(preferences: Any?): Any? {
        return when (kind) {
            0 -> {
                val tracker = captured1 as HistoryStore
                val encodedId = captured2 as String
                val anonymousTimestamp = captured3 as String
                val latestSeenKey = captured4 as Preferences.Key<Any>
                val mutablePreferences = preferences as MutablePreferences
                // The id counts as latest when it equals the value stored under the latest key.
                val isLatestInteraction =
                    (c_2.a(
                        mutablePreferences,
                        HistoryStore.LATEST_KEY,
                        ""
                    ) as String) == encodedId
                if (isLatestInteraction) {
                    val cachedAnonymousTimestamp =
                        tracker.findKeyContaining(mutablePreferences, encodedId)
                    // Acts only when some stored key holds the id and its timestamp differs. A
                    // null lookup or an equal timestamp leaves preferences unchanged.
                    if (cachedAnonymousTimestamp != null && cachedAnonymousTimestamp.a != anonymousTimestamp) {
                        synchronized(tracker) {
                            tracker.removeEntry(mutablePreferences, encodedId)
                            // Copies the stored set into a new HashSet, adds the id, and stores
                            // the copy.
                            val mutableAllHistory = HashSet<String>(
                                c_2.a(mutablePreferences, latestSeenKey, HashSet<Any>()) as Collection<String>
                            )
                            mutableAllHistory.add(encodedId)
                            mutablePreferences.e(latestSeenKey, mutableAllHistory)
                        }
                    }
                } else {
                    val countKey = HistoryStore.COUNT_KEY
                    var historySize =
                        c_2.a(mutablePreferences, countKey, 0L) as Long
                    // Trimming runs only when the next count is exactly 30, for example with 29
                    // stored. A count already above 29 skips it.
                    val isNewMessageNearLimit = historySize + 1 == 30L
                    if (isNewMessageNearLimit) {
                        // Drop the smallest stored value so the count stays below 30
                        synchronized(tracker) {
                            val currentHistorySize =
                                c_2.a(mutablePreferences, countKey, 0L) as Long
                            var oldestKeyName = ""
                            var oldestSet: Set<String> = HashSet()
                            var oldestValue: String? = null
                            // Scans every Set-valued entry and keeps the key, set and value
                            // holding the smallest string in natural order. On ties the first one
                            // seen is kept, because the comparison is strict.
                            mutablePreferences.a().entries.forEach { entry ->
                                if (entry.value is Set<*>) {
                                    val values = entry.value as Set<String>
                                    values.forEach { value: String ->
                                        if (oldestValue == null || oldestValue!! > value) {
                                            oldestKeyName = (entry.key as Preferences.Key<*>).a
                                            oldestValue = value
                                            oldestSet = values
                                        }
                                    }
                                }
                            }
                            val mutableHistorySet = HashSet<String>(oldestSet)
                            // If no set was found, oldestValue stays null and an empty set is
                            // written under an empty key name.
                            oldestValue?.let { mutableHistorySet.remove(it) }
                            mutablePreferences.e(
                                PreferencesKeys.b(oldestKeyName),
                                mutableHistorySet
                            )
                            // The count drops by one here and rises by one below, so a stored 29
                            // ends as 29.
                            historySize = currentHistorySize - 1
                            mutablePreferences.d(HistoryStore.COUNT_KEY, historySize)
                        }
                    }
                    // Every non-latest id is added to the latest-seen set, the count is
                    // incremented, and the id becomes the latest.
                    val mutableAllHistory = HashSet<Any>(
                        c_2.a(mutablePreferences, latestSeenKey, HashSet<Any>()) as Collection<*>
                    )
                    mutableAllHistory.add(encodedId)
                    mutablePreferences.e(latestSeenKey, mutableAllHistory)
                    mutablePreferences.d(HistoryStore.COUNT_KEY, historySize + 1)
                    mutablePreferences.d(HistoryStore.LATEST_KEY, encodedId)
                }
                null
            }

            else -> {
                val hasNavigated = captured1 as Ref.BooleanRef
                val hasNavigatedCaptured = captured2 as NavControllerImpl
                val matchingDestination = captured3 as NavDestination
                val effectiveArgs = captured4 as Bundle?
                val matchingBackStackEntry = preferences as NavBackStackEntry
                // The flag is set before the call, so the caller's BooleanRef reads true even if
                // the call throws.
                hasNavigated.element = true
                hasNavigatedCaptured.a(matchingDestination, effectiveArgs, matchingBackStackEntry, emptyList())
                Unit
            }
        }
    }
}
