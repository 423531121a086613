/*
 * Paints for the picker's views, and the checker pattern shown behind transparent colours.
 */
package com.android.aluaide.ui.view.colorpicker.paint;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public final class PaintFactory {
    private PaintFactory() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each Builder wraps one anti-aliased Paint, and build hands back that same instance, so
     * setters called after build still change it.
     */
    public static final class Builder {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public Builder color(int color) {
            paint.setColor(color);
            return this;
        }

        /**
         * A new PorterDuffXfermode is created on each call.
         */
        public Builder xfermode(PorterDuff.Mode mode) {
            paint.setXfermode(new PorterDuffXfermode(mode));
            return this;
        }

        public Builder style(Paint.Style style) {
            paint.setStyle(style);
            return this;
        }

        public Builder strokeWidth(float width) {
            paint.setStrokeWidth(width);
            return this;
        }

        public Paint build() {
            return paint;
        }
    }

    /** A grey and white checker with squares of half the size. */
    public static Shader checkerShader(int size) {
        // half is at least 1, so sizes 0 and 1 still give a 2x2 tile. Size 12 gives a 12x12 tile
        // of 6x6 squares; odd size 7 gives a 6x6 tile.
        int half = Math.max(1, size / 2);
        Bitmap bitmap = Bitmap.createBitmap(half * 2, half * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(0xFFCCCCCC);
        // White is filled first, then grey is drawn at top-left and bottom-right, forming one 2x2
        // checker cell.
        canvas.drawColor(0xFFFFFFFF);
        canvas.drawRect(0, 0, half, half, paint);
        canvas.drawRect(half, half, half * 2, half * 2, paint);
        // Repeating on both axes tiles the cell over any shape the paint fills.
        return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }
}
