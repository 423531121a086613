/*
 * A page transformer that shrinks pages on the right as they move toward position 1. Pages on the
 * left keep full size and get an extra slide.
 */
package com.android.aluaide.core.ui.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        final float height = page.getHeight();
        final float width = page.getWidth();
        // For position ≥ 0 the scale is |1 - position|, so 0.5 gives 0.5. Pages at or left of
        // centre stay at 1, and min caps any value above 1.
        final float scale = Math.min(position < 0 ? 1 : Math.abs(1.0f - position), 1.0f);

        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setPivotX(width * 0.5f);
        page.setPivotY(height * 0.5f);
        // At position -0.5 the page shifts -0.5·width. At +0.5 it shifts -0.125·width, which
        // partly cancels the pager's own offset.
        page.setTranslationX(position < 0 ?
                width * position :
                -width * position * 0.25f);
    }
}
