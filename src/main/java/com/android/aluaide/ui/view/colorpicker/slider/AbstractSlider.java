/*
 * A horizontal slider of a colour component: subclasses draw the gradient and the thumb and take
 * the value (0..1) that a touch picks.
 */
package com.android.aluaide.ui.view.colorpicker.slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public abstract class AbstractSlider extends View {
    /**
     * Thumb place in 0..1; it starts at the right end.
     */
    protected float position = 1f;
    protected int checkerSize;
    protected float thumbRadius;
    protected boolean showHalo = true;
    /**
     * The gradient is cached in this bitmap; onDraw copies it and paints only the thumb each
     * frame.
     */
    protected Bitmap backing;
    private Canvas backingCanvas;

    public AbstractSlider(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        checkerSize = Math.round(6 * density);
        thumbRadius = 10 * density;
        setMinimumHeight(Math.round(32 * density));
    }

    protected void initBitmap() {
        // Sizes are clamped to 1 because a zero-sized bitmap cannot be created; before layout this
        // yields a 1x1 bitmap.
        backing = Bitmap.createBitmap(Math.max(1, getMeasuredWidth()), Math.max(1, getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        backingCanvas = new Canvas(backing);
    }

    /** Redraws the gradient into the backing bitmap. */
    protected void refresh() {
        // refresh may run before the first layout, so it creates a bitmap lazily; onSizeChanged
        // replaces it with one of the real size.
        if (backing == null) initBitmap();
        drawGradient(backingCanvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size is skipped. Otherwise a bitmap of the new size is made and the gradient is
        // redrawn into it.
        if (w > 0 && h > 0) {
            initBitmap();
            refresh();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (backing == null) return;
        canvas.drawBitmap(backing, 0, 0, null);
        // The thumb centre stays thumbRadius away from each edge: x = r + position * (w - 2r). For
        // example w 300, r 30 and position 0.5 give 150.
        drawThumb(canvas, thumbRadius + position * (getWidth() - 2 * thumbRadius), getHeight() / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth() - 2 * thumbRadius;
        // Inverts the onDraw mapping and clamps it to 0..1. Using max(1, width) avoids dividing by
        // zero or a negative when the view is narrower than two thumb radii. With r 30, a touch at
        // x 30 gives 0.
        position = Math.max(0f, Math.min(1f, (event.getX() - thumbRadius) / Math.max(1f, width)));
        // The subclass receives the value before the redraw is requested.
        dispatchValue(position);
        invalidate();
        return true;
    }

    protected abstract void drawGradient(Canvas canvas);

    protected abstract void drawThumb(Canvas canvas, float x, float y);

    protected abstract void dispatchValue(float value);
}
