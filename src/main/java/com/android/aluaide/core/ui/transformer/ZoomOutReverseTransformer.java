/*
 * The mirror of ZoomOutTransformer. Pages on the left shrink toward position -1, and pages on the
 * right keep full size and get an extra slide.
 */
package com.android.aluaide.core.ui.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutReverseTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        final float height = page.getHeight();
        final float width = page.getWidth();
        // Left pages scale by |1 + position|, so -0.25 gives 0.75. Pages at or right of centre
        // stay at 1.
        final float scale = Math.min(position > 0 ? 1 : Math.abs(1.0f + position), 1.0f);

        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setPivotX(width * 0.5f);
        page.setPivotY(height * 0.5f);
        // At +0.5 the page shifts 0.5·width. At -0.5 it shifts +0.125·width.
        page.setTranslationX(position > 0 ?
                width * position :
                -width * position * 0.25f);
    }
}
