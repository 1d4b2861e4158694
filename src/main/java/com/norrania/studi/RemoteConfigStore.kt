package com.norrania.studi

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The remote settings the app keeps: whether ad consent was already handled this session, and the
 * stored configuration entries (the Gemini model to use).
 */
object RemoteConfigStore {
    /** Set once consent was handled, so the screens skip the consent request. */
    @JvmStatic
    var consentHandled: Boolean = false

    /** One configuration entry. */
    data class RemoteConfigEntry(val geminiModel: String? = null)

    /** Returns the stored entries, or null when none are stored. */
    @JvmStatic
    fun loadRemoteConfig(context: Context): List<RemoteConfigEntry>? {
        val json = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE)
            .getString("entries", null) ?: return null
        return Gson().fromJson(json, object : TypeToken<List<RemoteConfigEntry>>() {}.type)
    }
}
