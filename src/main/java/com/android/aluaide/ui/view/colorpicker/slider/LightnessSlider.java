/*
 * Draws a horizontal brightness slider for the current color: the strips keep the color's hue and
 * saturation while the HSV value rises from left to right. The thumb fill comes from
 * ColorUtils.withLightness using position. setColor derives position and repaints once backing
 * exists, and user moves are forwarded to the picker.
 */
package com.android.aluaide.ui.view.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.android.aluaide.ui.view.colorpicker.ColorUtils;
import com.android.aluaide.ui.view.colorpicker.PickerStyle;
import com.android.aluaide.ui.view.colorpicker.paint.PaintFactory;

public class LightnessSlider extends AbstractSlider {

    private Paint gradientPaint = PaintFactory.builder().build();
    private Paint thumbPaint = PaintFactory.builder().build();
    private Paint haloPaint;
    private PickerStyle picker;
    private int color;

    {
        PaintFactory.Builder haloBuilder = PaintFactory.builder();
        haloBuilder.color(Color.WHITE);
        haloBuilder.xfermode(PorterDuff.Mode.CLEAR);
        haloPaint = haloBuilder.build();
    }

    public LightnessSlider(Context c) {
        super(c);
    }

    @Override
    protected void drawGradient(Canvas c) {
        int width = c.getWidth();
        int height = c.getHeight();
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Draw the lightness gradient as vertical strips
        int step = Math.max(2, width / 256);
        float x;
        for (int i = 0; i <= width; i += step) {
            x = i;
            // Only the HSV value channel changes: for width 512, x 255 gives 255/511, about 0.5.
            hsv[2] = x / (width - 1);
            gradientPaint.setColor(Color.HSVToColor(hsv));
            c.drawRect(x, 0, i + step, height, gradientPaint);
        }
    }

    @Override
    protected void drawThumb(Canvas c, float x, float y) {
        thumbPaint.setColor(ColorUtils.withLightness(color, position));
        // The CLEAR halo erases a full-radius disc before the 0.75-radius thumb is drawn, which
        // leaves a ring around it.
        if (showHalo)
            c.drawCircle(x, y, thumbRadius, haloPaint);
        c.drawCircle(x, y, thumbRadius * .75f, thumbPaint);
    }

    @Override
    protected void dispatchValue(float value) {
        // Ignored until setColorPicker supplies a picker.
        if (picker != null) {
            picker.setLightness(value);
        }
    }

    public void setColor(int color) {
        this.color = color;
        this.position = ColorUtils.lightnessFraction(color);

        // Before backing exists, only the fields change.
        if (backing != null) {
            refresh();
            invalidate();
        }
    }

    public void setColorPicker(PickerStyle picker) {
        this.picker = picker;
    }
}
