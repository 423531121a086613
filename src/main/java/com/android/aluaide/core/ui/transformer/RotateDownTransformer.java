/*
 * A page transformer that swings each page about its bottom centre.
 */
package com.android.aluaide.core.ui.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class RotateDownTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float pos) {

        final float width = view.getWidth();
        final float height = view.getHeight();

        final float rotation = -15.0f * pos;

        view.setPivotX(width * 0.5f);
        view.setPivotY(height);

        // Because -1.25 * (-15 * pos) = 18.75 * pos, position 1 tilts 18.75° and position -0.5
        // tilts -9.375°.
        view.setRotation(-1.25f * rotation);
    }
}
