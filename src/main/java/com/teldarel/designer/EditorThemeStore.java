/*
 * Keeps the user's editor colour theme (EditorTheme JSON in the default preferences) and applies
 * it to an editor colour scheme.
 */
package com.teldarel.designer;

import android.content.Context;

import androidx.preference.PreferenceManager;

import io.github.rosemoe.sora.widget.schemes.EditorColorScheme;

public final class EditorThemeStore {
    private static final String KEY = "editor_theme";

    private EditorThemeStore() {
    }

    public static EditorTheme load(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null);
        return json == null ? EditorTheme.defaults() : EditorTheme.fromJson(json);
    }

    public static void save(Context context, EditorTheme theme) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY, theme.toJson()).apply();
    }

    /** Writes the stored theme's colours for the mode into the scheme. */
    public static void apply(Context context, EditorColorScheme scheme, boolean night) {
        EditorTheme theme = load(context);
        for (EditorTheme.Slot slot : EditorTheme.SLOTS) {
            scheme.setColor(slot.index, theme.color(night, slot.index));
        }
    }
}
