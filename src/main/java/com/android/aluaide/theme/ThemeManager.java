/*
 * The app theme: applied to each activity as it is created, and the source of the dialog theme and
 * the theme colour that dialogs and panels tint with.
 */
package com.android.aluaide.theme;

import android.app.Activity;
import android.util.TypedValue;

import com.android.aluaide.R;

public final class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();
    private int themeColor;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    /** Sets the app theme on the activity and keeps its accent colour as the theme colour. */
    public void applyTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(R.attr.colorAccent, value, true)) {
            themeColor = value.data;
        }
    }

    public void register(Activity activity) {
        applyTheme(activity);
    }

    public int getDialogTheme() {
        return R.style.ThemeOverlay_MaterialComponents_Dialog_Alert;
    }

    public int getThemeColor() {
        return themeColor;
    }
}
