/*
 * A ViewPager whose swiping can be switched off. While the flag is false, both touch hooks return
 * false. The pager then neither takes gestures from its children nor scrolls under the finger.
 */
package com.android.aluaide.core.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class ExtendViewPager extends ViewPager {

    /**
     * Starts false, so a newly created pager ignores swipes until setUserInputEnabled(true) is
     * called.
     */
    private boolean userInputEnabled = false;

    public ExtendViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // if user input is not enabled, ignore the touch event
        if (!userInputEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // if user input is not enabled, ignore the touch event
        if (!userInputEnabled) {
            // Returning false leaves the event unconsumed, so it passes back to the parent.
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * set the viewPager whether userinput is enable,
     * this function in xml not work,
     * please use in coding
     *
     * @param enabled whether enabled
     */
    public void setUserInputEnabled(boolean enabled) {
        // Takes effect from the next touch event; page changes made through setCurrentItem are not
        // affected by this flag.
        userInputEnabled = enabled;
    }


}
