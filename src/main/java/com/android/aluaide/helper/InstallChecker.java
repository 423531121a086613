/*
 * Tells a first start after install or after an update from a normal start, by the version code
 * stored at the last start.
 */
package com.android.aluaide.helper;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.android.aluaide.core.util.AppInfo;

public final class InstallChecker {
    public enum State {FIRST_INSTALL, UPDATED, NORMAL}

    private static final String KEY = "installed_version_code";

    private InstallChecker() {
    }

    public static State check(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int current = AppInfo.getVersionCode(activity);
        int stored = prefs.getInt(KEY, -1);
        prefs.edit().putInt(KEY, current).apply();
        if (stored == -1) return State.FIRST_INSTALL;
        return stored != current ? State.UPDATED : State.NORMAL;
    }
}
