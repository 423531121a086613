/*
 * Moves a bottom bar in step with an AppBarLayout inside a CoordinatorLayout. onLayoutChild pins
 * the child to the parent's bottom edge through its top margin. Each time the app bar moves,
 * onDependentViewChanged slides the child down by the same share of its height that the app bar
 * has scrolled off, plus the extra offset once the bar has moved.
 */
package com.android.aluaide.core.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class BottomNavigationViewBehavior extends CoordinatorLayout.Behavior<View> {
    /**
     * Extra pixels added to the translation only while the app bar is scrolled away from its
     * resting place; zero turns the extra shift off.
     */
    private int offset = 0;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public BottomNavigationViewBehavior() {
    }

    public BottomNavigationViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, View dependency) {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) dependency.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
        int offset = behavior.getTopAndBottomOffset();
        // The app bar offset is zero when expanded and negative when scrolled up, so the result is
        // positive and moves the child down. Example: child 56, app bar 200, offset -100 gives
        // -(56 * -100 / 200) = 28.
        int translationY = -(child.getMeasuredHeight() * offset / dependency.getMeasuredHeight());
        int extraOffset = this.offset;
        if (offset == 0 || this.offset == 0) extraOffset = 0;
        ViewCompat.setTranslationY(child, translationY + extraOffset);
        return false;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        final CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // Example: parent 1920 and child 168 give a top margin of 1752, which puts the child flush
        // with the bottom before any translation.
        int topGap = parent.getMeasuredHeight() - child.getMeasuredHeight();
        lp.topMargin = topGap;
        return super.onLayoutChild(parent, child, layoutDirection);
    }
}
