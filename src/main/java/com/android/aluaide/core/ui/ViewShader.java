/*
 * Tints controls with a page theme's colours.
 */
package com.android.aluaide.core.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.appcompat.widget.SwitchCompat;

public class ViewShader {
    private final int primary;
    private final int accent;

    public ViewShader(int primary, int accent) {
        this.primary = primary;
        this.accent = accent;
    }

    /** On: the accent colour; off: grey. */
    public void tintSwitch(SwitchCompat view) {
        // States are matched in order, so the empty set after state_checked catches every
        // unchecked state.
        int[][] states = {{android.R.attr.state_checked}, {}};
        view.setThumbTintList(new ColorStateList(states, new int[]{accent, Color.LTGRAY}));
        // The mask keeps the RGB and only the top bit of alpha, so opaque 0xFF2196F3 becomes
        // 0x802196F3, about half transparent, while any alpha below 0x80 becomes fully
        // transparent.
        view.setTrackTintList(new ColorStateList(states, new int[]{primary & 0x80FFFFFF, Color.GRAY}));
    }
}
