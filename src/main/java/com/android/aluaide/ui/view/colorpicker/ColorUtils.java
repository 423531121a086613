/*
 * Colour arithmetic for the picker: alpha and lightness (HSV value) as fractions.
 */
package com.android.aluaide.ui.view.colorpicker;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * Scales the 0..255 alpha byte to 0..1; for example 128 gives 128/255, about 0.502.
     */
    public static float alphaFraction(int color) {
        return Color.alpha(color) / 255f;
    }

    /**
     * Returns the HSV value in 0..1, so pure red and white both give 1.
     */
    public static float lightnessFraction(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[2];
    }

    /**
     * Keeps hue, saturation and alpha and replaces only the value, which should be in 0..1.
     */
    public static int withLightness(int color, float lightness) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = lightness;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
