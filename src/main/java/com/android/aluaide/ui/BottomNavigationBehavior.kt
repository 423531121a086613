/*
 * Moves a CoordinatorLayout child down by its own height when nested content scrolls forward, and
 * back when it scrolls backward. onStartNestedScroll accepts vertical scrolls, then each
 * pre-scroll step picks one of two lazily built 200 ms animators by the sign of dy.
 */
package com.android.aluaide.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

/**
 * Slides the view out of sight while content scrolls down and back in while it scrolls up.
 */
class BottomNavigationBehavior : CoordinatorLayout.Behavior<View>{
    private var hideAnimator: ObjectAnimator? = null
    private var showAnimator: ObjectAnimator? = null

    /**
     * CoordinatorLayout needs this context-and-attributes constructor to create the behavior from
     * a layout attribute.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        if (dy > 0) {
            if(hideAnimator == null)
                // Built once, from the height at the first forward scroll; a 56 px child animates
                // translationY from 0 to 56.
                hideAnimator = ObjectAnimator.ofFloat(child,"translationY",0f,child.height.toFloat()).apply {duration = 200}
            // Starts only from the resting position and never mid-run, so repeated dy events don't
            // restart it.
            if(!hideAnimator!!.isRunning && child.translationY <= 0f)
                hideAnimator!!.start()
        } else if (dy < 0) {
            if(showAnimator == null)
                showAnimator = ObjectAnimator.ofFloat(child,"translationY",child.height.toFloat(),0f).apply {duration = 200}
            // Runs only once the child is fully hidden, for example translationY 56 on a 56 px
            // child.
            if(!showAnimator!!.isRunning && child.translationY >= child.height)
                showAnimator!!.start()
        }
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Only the exact vertical axis value is accepted, so a scroll that reports both axes is
        // ignored.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
    }
}
