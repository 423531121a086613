/*
 * Holds two fixed color palettes, light and dark, as final ARGB ints. It hands out one of two
 * shared instances depending on whether night mode applies. The app-wide AppCompat night setting
 * is checked first, and the system configuration is read only when that setting does not force a
 * mode.
 */
package com.teldarel.designer;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Light and dark color palettes. All UI colors come from here.
 */
public final class Theme {

    /**
     * Records which palette this is, so callers can branch on the mode without checking the
     * configuration again.
     */
    public final boolean night;

    public final int primary;
    public final int onPrimary;      // text/icon on primary
    public final int accent;
    public final int surface;
    public final int background;
    public final int text;
    public final int textSecondary;
    public final int divider;
    public final int field;
    public final int chip;
    public final int hint;
    public final int iconTint;
    public final int checker;

    private Theme(boolean night) {
        this.night = night;
        if (night) {
            primary = 0xFF4DB6AC;
            onPrimary = 0xFFFFFFFF;
            accent = 0xFF26A69A;
            surface = 0xFF1E1E1E;
            background = 0xFF121212;
            text = 0xFFE5E7EB;
            textSecondary = 0xFF9CA3AF;
            divider = 0xFF333333;
            field = 0xFF262626;
            chip = 0xFF2C2C2C;
            hint = 0xFF6B7280;
            iconTint = 0xFFE5E7EB;
            checker = 0xFF242424;
        } else {
            primary = 0xFF009688;
            onPrimary = 0xFFFFFFFF;
            accent = 0xFF00796B;
            surface = 0xFFFFFFFF;
            background = 0xFFF8F9FA;
            text = 0xFF212529;
            textSecondary = 0xFF868E96;
            divider = 0xFFE9ECEF;
            field = 0xFFF1F3F5;
            chip = 0xFFF1F3F5;
            hint = 0xFFADB5BD;
            iconTint = 0xFF212529;
            checker = 0xFFEEEEEE;
        }
    }

    /**
     * A null context falls back to light. MODE_NIGHT_YES or MODE_NIGHT_NO set through
     * AppCompatDelegate overrides the device; any other mode reads the night bits of the resource
     * configuration.
     */
    public static boolean isNight(Context context) {
        if (context == null) {
            return false;
        }
        int mode = AppCompatDelegate.getDefaultNightMode();
        if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
            return true;
        }
        if (mode == AppCompatDelegate.MODE_NIGHT_NO) {
            return false;
        }
        int uiMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return uiMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Built once at class load. Every field is final, so the same two instances are shared by all
     * callers and can be compared by reference.
     */
    private static final Theme LIGHT = new Theme(false);
    private static final Theme DARK = new Theme(true);

    /**
     * The mode is evaluated on each call, so a caller holding an earlier Theme keeps the old
     * palette until it calls again.
     */
    public static Theme of(Context context) {
        return isNight(context) ? DARK : LIGHT;
    }
}
