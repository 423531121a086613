/*
 * A page transformer that leaves pages at or left of centre untouched. Pages to the right fade,
 * shrink and slide, and pages beyond one page width are hidden.
 */
package com.android.aluaide.core.ui.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DepthTransformer implements ViewPager.PageTransformer{

    @Override
    public void transformPage(View page, float position) {
        final float width = page.getWidth();
        if (position < -1.0f){
            page.setAlpha(0);
        }else if (position <= 0.0f){
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        }else if (position <=1.0f){
            page.setAlpha(1.0f - position);
            page.setTranslationX(width * - position);
            // Position 0.5 gives alpha 0.5, a translation of -0.5·width and a scale of 0.75 +
            // 0.5*0.25 = 0.875.
            final float scale = 0.75f + (1.0f - Math.abs(position)) * 0.25f;
            page.setScaleX(scale);
            page.setScaleY(scale);
        }else {
            page.setAlpha(0);
        }
    }
}
