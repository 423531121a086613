/*
 * Maps color strings to dark-theme replacements when AppCompat's default night mode is on, and
 * otherwise parses them normally. isNight reads the mode through reflection on every call, so
 * nothing is cached. parseColor and parseColorInv each look the input up in their own table.
 * Either falls back to Color.parseColor when the mode is off or the string has no entry.
 */
package com.android.aluaide.theme;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public final class ThemeUtil {
    private ThemeUtil() {
    }

    /**
     * Keys are matched as exact strings, so "#ffffff" will not hit the "#FFFFFF" entry and goes
     * straight to Color.parseColor.
     */
    private static final Map<String, Integer> DARK = new HashMap<>();

    static {
        DARK.put("#FFFFFF", 0xFF1F1F1F);
        DARK.put("#E9ECEF", 0xFF3D3D3D);
        DARK.put("#495057", 0xFFD0D4D8);
        DARK.put("#3B82F6", 0xFF60A5FA);
        DARK.put("#EFF6FF", 0xFF1D2B4A);
        DARK.put("#D73A49", 0xFFFF7B72);
        DARK.put("#6F42C1", 0xFFD2A8FF);
        DARK.put("#032F62", 0xFFA5D6FF);
        DARK.put("#6A737D", 0xFF8B949E);
        DARK.put("#005CC5", 0xFF79C0FF);
        DARK.put("#D97706", 0xFFFFA657);
        DARK.put("#FAFAFA", 0xFF161B22);
        DARK.put("#9CA3AF", 0xFF6E7681);
        DARK.put("#111827", 0xFFE6EDF3);
        DARK.put("#24292E", 0xFFE6EDF3);
        DARK.put("#6B7280", 0xFF8B949E);
        DARK.put("#1A000000", 0x1AFFFFFF);
        DARK.put("#0969DA", 0xFF58A6FF);
        DARK.put("#F1F3F5", 0xFF21262D);
        DARK.put("#212529", 0xFFE6EDF3);
        DARK.put("#868E96", 0xFF8B949E);
        DARK.put("#ADB5BD", 0xFF6E7681);
        DARK.put("#F8F9FA", 0xFF1C2128);
        DARK.put("#1A1D1E", 0xFFF0F6FC);
        DARK.put("#E5E5E5", 0xFF2B2B2B);
        DARK.put("#E0E0E0", 0xFF3D3D3D);
        DARK.put("#D6D6D6", 0xFF4A4A4A);
    }

    /**
     * A separate, smaller table consulted only by parseColorInv; a key here has no effect on
     * parseColor, and the reverse holds too.
     */
    private static final Map<String, Integer> DARKINV = new HashMap<>();

    static {
        DARKINV.put("#2B2B2B", 0xFFD6D6D6);
        DARKINV.put("#424242", 0xFFE6EDF3);
        DARKINV.put("#757575", 0xFF9DA3AE);
    }

    public static boolean isNight() {
        // Because this goes through reflection, a missing AppCompat class or any invocation
        // failure yields false, which means day colors.
        try {
            Class<?> clazz = Class.forName("androidx.appcompat.app.AppCompatDelegate");
            int mode = (int) clazz.getMethod("getDefaultNightMode").invoke(null);
            // 2 is AppCompatDelegate.MODE_NIGHT_YES
            return mode == 2;
        } catch (Throwable th) {
            return false;
        }
    }

    public static int parseColor(String str) {
        try {
            if (isNight()) {
                Integer col = DARK.get(str);
                if (col != null) {
                    return col;
                }
            }
        } catch (Throwable th) {
        }
        // This sits outside the try, so a malformed string still throws from Color.parseColor
        // whatever the mode.
        return Color.parseColor(str);
    }

    public static int parseColorInv(String str) {
        try {
            if (isNight()) {
                Integer col = DARKINV.get(str);
                if (col != null) {
                    return col;
                }
            }
        } catch (Throwable th) {
        }
        return Color.parseColor(str);
    }


}
