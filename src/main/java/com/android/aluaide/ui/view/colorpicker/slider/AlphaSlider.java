/*
 * Draws a horizontal alpha slider: a checkerboard overlaid with strips of the current color whose
 * opacity rises from left to right, plus a thumb filled with that color at the alpha given by
 * position. setColor stores the color and derives position from it, and repaints only once backing
 * exists. User moves reach the picker through dispatchValue. initBitmap must run before a
 * translucent thumb is drawn, because drawThumb builds that thumb in the offscreen bitmap.
 */
package com.android.aluaide.ui.view.colorpicker.slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.android.aluaide.ui.view.colorpicker.ColorUtils;
import com.android.aluaide.ui.view.colorpicker.PickerStyle;
import com.android.aluaide.ui.view.colorpicker.paint.PaintFactory;

public class AlphaSlider extends AbstractSlider {
    public int color;

    private Paint checkerPaint = PaintFactory.builder().build();
    private Paint gradientPaint = PaintFactory.builder().build();
    private Paint circlePaint = PaintFactory.builder().build();
    private Paint haloPaint;
    private Paint borderPaint;
    private Canvas bitmapCanvas;
    /**
     * Offscreen layer the size of the measured view, so the erasing ring of a translucent thumb
     * cuts only this layer and never the gradient beneath it.
     */
    private Bitmap bitmap;
    private PickerStyle picker;

    {
        PaintFactory.Builder haloBuilder = PaintFactory.builder();
        haloBuilder.color(Color.WHITE);
        haloBuilder.xfermode(PorterDuff.Mode.CLEAR);
        haloPaint = haloBuilder.build();
        borderPaint = PaintFactory.builder().build();
    }

    public AlphaSlider(Context c) {
        super(c);
    }

    @Override
    protected void initBitmap() {
        super.initBitmap();
        checkerPaint.setShader(PaintFactory.checkerShader(checkerSize * 2));
        bitmap = Bitmap.createBitmap(
                        getMeasuredWidth(), getMeasuredHeight(),
                        Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
    }

    @Override
    protected void drawGradient(Canvas c) {
        int width = c.getWidth();
        float height = c.getHeight();
        c.drawRect(0, 0, width, height, checkerPaint);
        // Draw the alpha gradient as vertical strips over the checker background
        int step = Math.max(2, width / 256);
        float x;
        // Each strip is step pixels wide, and never narrower than 2: width 1024 gives step 4, and
        // width 300 gives step 2.
        for (int i = 0; i <= width; i += step) {
            x = i;
            gradientPaint.setColor(color);
            // Opacity scales with x over width-1: for width 101, x 50 gives round(127.5) = 128.
            gradientPaint.setAlpha(Math.round(255 * (x / (width - 1))));
            c.drawRect(x, 0, i + step, height, gradientPaint);
        }
    }

    @Override
    protected void drawThumb(Canvas c, float x, float y) {
        circlePaint.setColor(color);
        // position is read as a 0 to 1 fraction of full opacity.
        circlePaint.setAlpha(Math.round(position * 255));

        // The CLEAR halo erases a full thumbRadius disc on c, which leaves a gap around the
        // smaller thumb.
        if (showHalo)
            c.drawCircle(x, y, thumbRadius, haloPaint);
        // A translucent thumb is built on the bitmap: clear it, draw a checker disc under the
        // color disc so the transparency shows, then erase with a CLEAR ring of width 6 centered
        // at 0.75r+3. With thumbRadius 20 the discs reach 19 and the ring spans 15 to 21, which
        // leaves a 15-pixel disc, the same size as the opaque branch.
        if (position < 1) {
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            bitmapCanvas.drawCircle(x, y, thumbRadius * .75f + 4, checkerPaint);
            bitmapCanvas.drawCircle(x, y, thumbRadius * .75f + 4, circlePaint);
            PaintFactory.Builder borderBuilder = PaintFactory.builder();
            borderBuilder.color(Color.WHITE);
            borderBuilder.style(Paint.Style.STROKE);
            borderBuilder.strokeWidth(6f);
            borderBuilder.xfermode(PorterDuff.Mode.CLEAR);
            borderPaint = borderBuilder.build();
            bitmapCanvas.drawCircle(x, y, thumbRadius * .75f + borderPaint.getStrokeWidth() / 2f, borderPaint);
            c.drawBitmap(bitmap, 0, 0, null);
        } else {
            c.drawCircle(x, y, thumbRadius * .75f, circlePaint);
        }
    }

    @Override
    protected void dispatchValue(float value) {
        // With no picker set, the value is dropped.
        if (picker != null) {
            picker.setAlphaValue(value);
        }
    }

    public void setColor(int color) {
        this.color = color;
        this.position = ColorUtils.alphaFraction(color);

        if (backing != null) {
            refresh();
            invalidate();
        }
    }

    public void setColorPicker(PickerStyle picker) {
        this.picker = picker;
    }
}
