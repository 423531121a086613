/*
 * Small color helpers: set an alpha, classify brightness, and parse a list of color strings.
 */
package com.android.aluaide.core.util;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorUtil {

    // 给任意颜色 加/改 透明度，生成一个颜色
    public static int withAlpha(@ColorInt int color, float alpha01) {
        // alpha01 is meant to be 0..1 and is truncated, not rounded. For example, 0.5 gives
        // (int)127.5 = 127.
        return ColorUtils.setAlphaComponent(color, (int) (alpha01 * 255));
    }

    // 判断color是否是浅色
    public static boolean isLightColor(int color) {
        // Sums half of each channel, so white gives 127*3 = 381 and counts as light. A gray of 200
        // per channel gives exactly 300 and does not.
        return (Color.red(color) / 2) + (Color.blue(color) / 2) + (Color.green(color) / 2) > 300;
    }

    public static List<Integer> parseColors(List<String> colorList) {
        List<Integer> result = new ArrayList<>();
        for (String item : colorList) {
            // parseColor throws on an unrecognized string, which aborts the whole list.
            result.add(Color.parseColor(item));
        }
        return result;
    }

    /** "#AARRGGBB" for a colour int. */
    public static String toColorString(int color) {
        return String.format("#%08X", color);
    }

    /** True for a colour string that Color.parseColor takes. */
    public static boolean isColor(String text) {
        try {
            Color.parseColor(text);
            return true;
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return false;
        }
    }
}
