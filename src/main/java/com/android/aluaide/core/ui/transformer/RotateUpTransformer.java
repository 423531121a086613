/*
 * A page transformer that swings each page about its top centre, by 15° per page of offset.
 */
package com.android.aluaide.core.ui.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class RotateUpTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float pos) {

        // Position 1 gives -15° and position -1 gives +15°.
        final float rotation = -15.0f * pos;

        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(0.0f);

        // Clears any horizontal offset an earlier transformer may have left on a reused view.
        view.setTranslationX(0.0f);
        view.setRotation(rotation);
    }
}
