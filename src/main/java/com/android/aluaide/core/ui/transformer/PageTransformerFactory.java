/*
 * Maps integer keys to page transformers. Each call returns a fresh instance, and unknown keys
 * return null.
 */
package com.android.aluaide.core.ui.transformer;

import androidx.viewpager.widget.ViewPager;

public class PageTransformerFactory {

    /**
     * The keys form the distinct values 1 to 8, which matches getTransformerCount. Callers can
     * therefore iterate from 1 to the count.
     */
    public static final int ZOOM_OUT = 7;
    public static final int STACK = 2;
    public static final int ACCORDION = 6;
    public static final int ROTATE_UP = 3;
    public static final int ROTATE_DOWN = 4;
    public static final int CUBE = 5;
    public static final int DEPTH = 1;
    public static final int ZOOM_OUT_REVERSE = 8;

    /**
     * Keys outside 1 to 8, such as 0 or 9, fall through to null, so callers must check the result
     * before setting it on a ViewPager.
     */
    public static ViewPager.PageTransformer getTransformer(int key) {
        switch (key) {
            case DEPTH:
                return new DepthTransformer();
            case STACK:
                return new StackTransformer();
            case ROTATE_UP:
                return new RotateUpTransformer();
            case ROTATE_DOWN:
                return new RotateDownTransformer();
            case CUBE:
                return new CubeTransformer();
            case ACCORDION:
                return new AccordionTransformer();
            case ZOOM_OUT:
                return new ZoomOutTransformer();
            case ZOOM_OUT_REVERSE:
                return new ZoomOutReverseTransformer();
            default:
                return null;
        }
    }

    public static int getTransformerCount() {
        // The value is fixed rather than derived, so it must change whenever a key is added or
        // removed.
        return 8;
    }

}
