/*
 * A page transformer that folds pages about a vertical axis by up to 30°. It uses a helper that
 * projects the rotated page through a Camera and measures how far its corner moves, then applies
 * that distance as a horizontal shift.
 */
package com.android.aluaide.core.ui.transformer;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class AccordionTransformer implements ViewPager.PageTransformer {
    /**
     * These objects are static and shared by every call of every instance. Each call resets or
     * saves and restores them before use.
     */
    private static final Matrix matrix = new Matrix();
    private static final Camera camera = new Camera();
    private static final float[] points = new float[2];

    // Horizontal offset of the page's far corner caused by the 3D rotation around the page centre.
    private float computeTranslationX(float rotation, int pageWidth, int pageHeight) {

        final Matrix mtx = matrix;
        // Clears the previous call's transform so that only this rotation is measured.
        mtx.reset();

        final Camera cam = camera;
        // The save and restore pair returns the camera to its unrotated state, so rotations do not
        // pile up across calls.
        cam.save();
        cam.rotateY(Math.abs(rotation));
        cam.getMatrix(mtx);
        cam.restore();

        // Moves the page centre to the origin before the camera transform and back afterwards, so
        // the rotation turns about the centre.
        mtx.preTranslate(-pageWidth * 0.5f, -pageHeight * 0.5f);
        mtx.postTranslate(pageWidth * 0.5f, pageHeight * 0.5f);

        final float[] pts = points;
        // Maps the bottom-right corner, whose x coordinate moves inward as the page turns.
        pts[0] = pageWidth;
        pts[1] = pageHeight;
        mtx.mapPoints(pts);
        // The inward shift of that corner, with a positive sign for positive rotations and a
        // negative sign otherwise.
        return (pageWidth - pts[0]) * (rotation > 0.0f ? 1.0f : -1.0f);
    }

    @Override
    public void transformPage(View view, float pos) {
        // Position -1 gives 30° and position 1 gives -30°. Position -0.5 gives 15°, and the centre
        // page gets 0°.
        final float rotation = (pos < 0.0f ? 30.0f : -30.0f) * Math.abs(pos);

        view.setTranslationX(computeTranslationX(rotation, view.getWidth(), view.getHeight()));
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(0.0f);
        view.setRotationY(rotation);
    }
}
