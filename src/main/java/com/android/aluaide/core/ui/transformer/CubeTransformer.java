/*
 * A page transformer that turns pages about the Y axis like faces of a cube.
 */
package com.android.aluaide.core.ui.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CubeTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {

        // Left pages hinge on their right edge and other pages on their left. Position -1 gives
        // -90°.
        page.setPivotX(position < 0 ? page.getWidth() : 0);
        page.setPivotY(page.getHeight()* 0.5f);
        page.setRotationY(90f*position);
    }
}
