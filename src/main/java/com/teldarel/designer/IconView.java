/*
 * Draws an IconEntry's shapes filled with one colour, scaled to fit the view.
 */
package com.teldarel.designer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class IconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IconEntry icon;

    public IconView(Context context) {
        super(context);
    }

    public void setIcon(IconEntry icon) {
        this.icon = icon;
        invalidate();
    }

    public void setIconColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returns early with no icon or with an empty view box, so the scale below never divides
        // by zero.
        if (icon == null || icon.viewWidth() <= 0 || icon.viewHeight() <= 0) return;
        // Fits the whole box and centres it. A 24×24 box in a 100×50 view scales by min(4.17,
        // 2.08) = 2.08, draws 50×50 and shifts right by 25. The last translate moves the box's
        // corner, which need not be 0,0, onto that offset.
        float scale = Math.min(getWidth() / icon.viewWidth(), getHeight() / icon.viewHeight());
        canvas.save();
        canvas.translate((getWidth() - icon.viewWidth() * scale) / 2, (getHeight() - icon.viewHeight() * scale) / 2);
        canvas.scale(scale, scale);
        canvas.translate(-icon.viewBox[0], -icon.viewBox[1]);
        for (Path path : icon.getPaths()) canvas.drawPath(path, paint);
        canvas.restore();
    }
}
