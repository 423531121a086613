/*
 * The colour wheel: hue around, saturation outward, drawn as rings of dots (the flower palette)
 * or as a plain disc. Its lightness and alpha come from the sliders.
 */
package com.android.aluaide.ui.view.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class PickerStyle extends View {
    public enum ColorPalette {FLOWER, CIRCLE}

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * One paint is reused for every dot and the marker; onDraw switches it to stroke for the
     * marker and back to fill at the end, so the next frame's dots are filled.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorPalette palette = ColorPalette.FLOWER;
    /**
     * Hue in degrees, saturation from 0..1 as the distance from the centre, and value set by the
     * lightness slider; the wheel starts on white.
     */
    private final float[] hsv = {0f, 0f, 1f};
    private float alpha = 1f;
    private OnColorChangedListener listener;

    public PickerStyle(Context context) {
        super(context);
        setMinimumHeight(Math.round(200 * context.getResources().getDisplayMetrics().density));
    }

    public void setPalette(ColorPalette palette) {
        this.palette = palette;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return Color.HSVToColor(Math.round(alpha * 255), hsv);
    }

    /**
     * The wheel takes hue, saturation, value and alpha from the int and then reports the change
     * like a touch would.
     */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color) / 255f;
        changed();
    }

    public void setLightness(float lightness) {
        hsv[2] = lightness;
        changed();
    }

    public void setAlphaValue(float alpha) {
        this.alpha = alpha;
        changed();
    }

    /**
     * Every change redraws and passes the combined colour to the listener; the builder uses this
     * to keep both sliders in step.
     */
    private void changed() {
        invalidate();
        if (listener != null) listener.onColorChanged(getSelectedColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        // The circle palette uses 24 rings with dots as wide as the ring spacing, so they overlap
        // into a disc; the flower uses 8 rings of separate dots.
        int rings = palette == ColorPalette.FLOWER ? 8 : 24;
        float[] dot = new float[3];
        // The outer ring is drawn first and the centre last. Ring 0 has r 0 and one dot with
        // saturation 0.
        for (int ring = rings; ring >= 0; ring--) {
            float r = radius * ring / rings;
            // Ring k holds 6k dots; for example ring 3 has 18 dots, 20 degrees apart.
            int count = Math.max(1, ring * 6);
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                // Each dot's hue is its angle and its saturation is its ring fraction, while value
                // follows the current lightness, so the whole wheel darkens with the slider.
                dot[0] = (float) Math.toDegrees(angle);
                dot[1] = (float) ring / rings;
                dot[2] = hsv[2];
                paint.setColor(Color.HSVToColor(dot));
                // In flower mode the dot radius is the ring spacing divided by 1.5, which leaves
                // gaps; for example radius 90 with 8 rings gives 7.5.
                float size = palette == ColorPalette.FLOWER ? radius / rings / 1.5f : radius / rings;
                canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)), size, paint);
            }
        }
        double angle = Math.toRadians(hsv[0]);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        // The marker sits at the hue angle and at saturation times radius from the centre, the
        // same mapping that onTouchEvent inverts.
        canvas.drawCircle(cx + (float) (radius * hsv[1] * Math.cos(angle)), cy + (float) (radius * hsv[1] * Math.sin(angle)), radius / 12, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        float dx = event.getX() - cx, dy = event.getY() - cy;
        // atan2 gives -180..180 degrees, and adding 360 then taking the remainder maps this into
        // 0..360; for example a touch straight above the centre gives -90, which becomes 270.
        // Screen y points down here just as it does in onDraw, so the marker lands under the
        // finger.
        hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        // Saturation is the distance divided by the radius, capped at 1, so a touch outside the
        // wheel picks the edge colour.
        hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
        changed();
        // Consuming every event, including the down, keeps the move events coming, and each one
        // picks again.
        return true;
    }
}
