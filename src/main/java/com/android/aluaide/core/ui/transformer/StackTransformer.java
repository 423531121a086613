/*
 * Pages stack: the next page stays in place under the current one as it slides away.
 */
package com.android.aluaide.core.ui.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class StackTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(position < 0 ? 0f : -page.getWidth() * position);
    }
}
