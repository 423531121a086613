/*
 * A title view that scales itself from a progress value p. The b callback grows it from minScale
 * to full size as p runs from 0 to 1, and the d callback shrinks it back. Both axes always get the
 * same factor.
 */
package com.android.aluaide.core.ui.indicator.title;

import android.content.Context;

public class ScaleTitleView extends net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView {

    private float minScale = 0.9f;

    public ScaleTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int leavingIndex, float p, boolean leftToRight) {
        super.onEnter(index, leavingIndex, p, leftToRight);
        // Interpolates linearly from minScale at p=0 to 1 at p=1. With the default 0.9 and p=0.5,
        // out is 0.9 + 0.1*0.5 = 0.95.
        float out = minScale + (1 - minScale) * p;
        setScaleX(out);
        setScaleY(out);
    }

    @Override
    public void onLeave(int index, int enteringIndex, float p, boolean leftToRight) {
        super.onLeave(index, enteringIndex, p, leftToRight);
        // This is the inverse ramp: 1 at p=0 and minScale at p=1. With 0.9 and p=0.25, in is 1 -
        // 0.1*0.25 = 0.975.
        float in = 1 + (minScale - 1) * p;
        setScaleX(in);
        setScaleY(in);
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }
}
