/*
 * Hides a FloatingActionButton while nested content scrolls down and brings it back while the
 * content scrolls up. onStartNestedScroll accepts only vertical nested scrolls. onNestedScroll
 * picks a direction from the consumed distance, and showFab or hideFab then animate translationY.
 * The hiding and showing flags are flipped by the animation listeners, so repeated scroll events
 * do not restart an animation that is already running.
 */
package com.android.aluaide.core.ui.behavior;

import app.fab.FabHideAnimListener;
import app.fab.FabShowAnimListener;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabBehavior extends FloatingActionButton.Behavior {
    /**
     * True from the start of a hide animation until it ends or is cancelled; onNestedScroll reads
     * it to skip duplicate hides.
     */
    public boolean hiding = false;
    public boolean showing = false;
    /**
     * One interpolator is shared by every instance; it keeps no per-animation state.
     */
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();


    /**
     * CoordinatorLayout creates behaviors named in a layout_behavior attribute through this
     * (Context, AttributeSet) constructor, so it has to exist even though both arguments are
     * ignored.
     */
    public FabBehavior(Context context, AttributeSet attrs) {
        super();

    }

    private void showFab(final FloatingActionButton button) {
        ViewCompat.animate(button)
                .translationY(0)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(new FabShowAnimListener(this))
                .start();
    }

    private void hideFab(final FloatingActionButton button) {
        ViewCompat.animate(button)
                .translationY(button.getHeight() + getBottomMargin(button))
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(new FabHideAnimListener(this)).start();
    }

    private int getBottomMargin(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) params).bottomMargin;
        }

        return 0;
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child,
                               @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                               int type, @NonNull int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        // Only consumed distance counts here. Scrolling that leaves nothing consumed, such as
        // pulling past the end of the content, does not toggle the button.
        if (dyConsumed > 0 && !hiding) { //向下滚动
            // User scrolled down and the FAB is not already hiding -> hide the FAB
            hideFab(child);
        } else if (dyConsumed < 0 && !showing) {
            // User scrolled up and the FAB is not already showing -> show the FAB
            showFab(child);
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child,
                                       @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        // The comparison is exact equality, so a scroll reporting both axes is refused and
        // onNestedScroll is never called for it.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
