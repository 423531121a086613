/*
 * Typed access to the app's default preferences.
 */
package com.android.aluaide.helper

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.androlua.LuaApplication

class PreferenceProvider private constructor(private val prefs: SharedPreferences) {
    /** A stored boolean, false until set. */
    inner class BooleanPref(private val key: String) {
        fun get(): Boolean = prefs.getBoolean(key, false)
        /**
         * apply writes to disk in the background, but a get right after already sees the new
         * value.
         */
        fun set(value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    }

    /**
     * Each call returns a new wrapper with no cached value, so get always reads what is stored
     * now.
     */
    fun boolean(key: String) = BooleanPref(key)

    companion object {
        // Each call wraps the app's default preferences in a new provider.
        @JvmStatic
        fun getPrefs() = PreferenceProvider(PreferenceManager.getDefaultSharedPreferences(LuaApplication.getInstance()))
    }
}
