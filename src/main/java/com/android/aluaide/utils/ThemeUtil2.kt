/*
 * The app's night-mode setting: kept in the default preferences as "nightmode" (2 dark, 1 light),
 * which the Lua editor reads too, and applied through AppCompatDelegate.
 */
package com.android.aluaide.utils

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.androlua.LuaApplication

object ThemeUtil2 {
    private const val KEY = "nightmode"

    @JvmStatic
    fun isDarkMode(activity: Activity): Boolean = ThemeHelper.isNightMode(activity)

    /** Stores the setting and switches the app's night mode. */
    @JvmStatic
    fun setDarkMode(dark: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(LuaApplication.getInstance()).edit()
            .putInt(KEY, if (dark) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
            .apply()
        AppCompatDelegate.setDefaultNightMode(
            if (dark) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        )
    }

    class ThemeHelper {
        companion object {
            @JvmStatic
            fun isNightMode(context: Context): Boolean =
                PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt(KEY, AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES
        }
    }
}
