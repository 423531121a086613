/*
 * Draws an icon design, made of an optional rounded backing plate plus either a whole bitmap or a
 * set of vector paths, into a square region. One routine serves both the on-screen view and
 * exported bitmaps. onDraw paints a checker grid over the view, then passes the largest centred
 * square to renderInto. renderToBitmap clears a new square bitmap and passes its full area to the
 * same routine. Sizes, offsets and shadow values are computed as fractions of that square, so the
 * preview and an export of any pixel size keep the same proportions.
 */
package com.teldarel.designer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 把设计状态渲染到画布。同一套渲染逻辑既用于屏幕预览（onDraw），
 * 也用于导出（renderToBitmap），保证导出和预览一致。
 */
public class DesignCanvas extends View {

    /** 内容区占渲染方形的比例。 */
    private static final float CONTENT_RATIO = 1.0f;

    /**
     * Read on every draw and not copied. With the second constructor it is shared with the caller,
     * so outside edits appear after refresh().
     */
    private final DesignState state;
    /**
     * These paints are reset and reconfigured at each render, so no setting carries over between
     * draws except checkPaint's colour, which is set once in the constructor.
     */
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DesignCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        state = new DesignState();
        checkPaint.setColor(Theme.of(context).checker); // 透明通道网格底，跟随主题
    }

    public DesignCanvas(Context context, DesignState state) {
        super(context);
        this.state = state;
        checkPaint.setColor(Theme.of(context).checker); // 透明通道网格底，跟随主题
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // Skips drawing until layout has given the view a size.
        if (w <= 0 || h <= 0) return;

        // 预览底：透明通道指示的网格
        drawChecker(canvas, w, h);

        // The shorter side makes the render area square. A 1080x1500 view gets a 1080 square
        // centred vertically, with 210 px above and below it.
        float size = Math.min(w, h);
        float cx = w / 2f, cy = h / 2f;
        // 预览用视图居中的最大方形区域渲染
        RectF full = new RectF(cx - size / 2f, cy - size / 2f,
                cx + size / 2f, cy + size / 2f);
        renderInto(canvas, full, state);
    }

    /** 20px 一格、隔格填色的透明通道网格（跟主题）。 */
    private void drawChecker(Canvas canvas, int w, int h) {
        int cell = 20;
        // Only cells whose column plus row is even are painted, e.g. (0,0) and (20,20) but not
        // (20,0). The min calls trim the last row and column at the view edge.
        for (int y = 0; y < h; y += cell)
            for (int x = 0; x < w; x += cell)
                if (((x / cell) + (y / cell)) % 2 == 0)
                    canvas.drawRect(x, y, Math.min(x + cell, w),
                            Math.min(y + cell, h), checkPaint);
    }

    /**
     * 在给定 bounds 内渲染一次设计。
     * 供预览与导出复用。
     */
    private void renderInto(Canvas canvas, RectF bounds, DesignState s) {
        float size = Math.min(bounds.width(), bounds.height());
        float contentSize = size * CONTENT_RATIO;
        float cx = bounds.centerX(), cy = bounds.centerY();
        RectF content = new RectF(cx - contentSize / 2f, cy - contentSize / 2f,
                cx + contentSize / 2f, cy + contentSize / 2f);

        if (s.maskEnabled) {
            // 底板范围：0=铺满内容区，>0 按内容区宽度比例向内缩
            float pad = content.width() * s.maskInset;
            // For a 512 square with maskInset 0.1, pad is 51.2 and the plate is 409.6 wide. With
            // maskCorner 0.22 the radius is 204.8 × 0.22 ≈ 45.
            RectF inset = new RectF(content.left + pad, content.top + pad,
                    content.right - pad, content.bottom - pad);
            // 圆角 = 半边长 × maskCorner（1 即整个正圆）
            float radius = Math.min(inset.width(), inset.height()) / 2f * s.maskCorner;
            maskPaint.reset();
            maskPaint.setAntiAlias(true);
            Shader bgShader = makeShader(s.maskBgColor, s.maskBgColorEnd,
                    s.maskGradientType, s.maskGradientAngle, inset);
            // The shader is always built but is used only when maskGradient is on; otherwise the
            // plate is filled with maskBgColor.
            if (s.maskGradient && bgShader != null) maskPaint.setShader(bgShader);
            else maskPaint.setColor(s.maskBgColor);
            maskPaint.setAlpha(s.maskAlpha);
            canvas.drawRoundRect(inset, radius, radius, maskPaint);
        }

        // A non-null inputBitmap takes priority over the vector icon, so only one of the two is
        // drawn.
        if (s.inputBitmap != null) {
            // 图片模式：等比缩放到内容区的 86% 居中绘制，不着色、不加阴影
            float avail = Math.min(content.width(), content.height()) * 0.86f;
            float bw = s.inputBitmap.getWidth(), bh = s.inputBitmap.getHeight();
            // The longer side is fitted. In a 512 square avail is 440.32, and a 200x100 bitmap
            // gets bs = min(2.2016, 4.4032), so it draws at 440.32x220.16.
            float bs = Math.min(avail / bw, avail / bh);
            float dw = bw * bs, dh = bh * bs;
            RectF dst = new RectF(content.centerX() - dw / 2f, content.centerY() - dh / 2f,
                    content.centerX() + dw / 2f, content.centerY() + dh / 2f);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawBitmap(s.inputBitmap, null, dst, p);
        } else if (s.icon != null && !s.icon.getPaths().isEmpty()) {
            // 图标占内容区的比例，限幅到 ICON_SCALE_MIN..ICON_SCALE_MAX
            float frac = DesignState.clampScale(s.iconScale);
            float target = Math.min(content.width(), content.height()) * frac;
            float iw = s.icon.viewWidth(), ih = s.icon.viewHeight();
            // Example: iconScale 0.5 in a 512 square gives target 256, so a 24x24 icon gets scale
            // ≈ 10.67.
            float scale = Math.min(target / iw, target / ih);

            iconPaint.reset();
            iconPaint.setAntiAlias(true);
            // The gradient rectangle uses the icon's own coordinates because paths are drawn after
            // the canvas transforms below, so the gradient moves, rotates and scales with the
            // icon.
            Shader iconShader = makeShader(s.iconColor, s.iconColorEnd,
                    s.iconGradientType, s.iconGradientAngle, new RectF(0, 0, iw, ih));
            if (s.iconGradient && iconShader != null) iconPaint.setShader(iconShader);
            else iconPaint.setColor(s.iconColor);
            iconPaint.setAlpha(s.iconAlpha);

            boolean hasShadow = s.shadowEnabled && s.shadowRadius > 0f;
            if (hasShadow) {
                // 阴影笔画用图标纯色，阴影本身由 setShadowLayer 画出
                shadowPaint.reset();
                shadowPaint.setAntiAlias(true);
                shadowPaint.setColor(s.iconColor);
                shadowPaint.setAlpha(s.iconAlpha);
                // 阴影参数按 512 设计基准换算，再抵消图标缩放，保持相对比例
                float k = size / 512f;
                float inv = 1f / scale;
                shadowPaint.setShadowLayer(s.shadowRadius * k * inv,
                        s.shadowDx * k * inv, s.shadowDy * k * inv, s.shadowColor);
                // 阴影层需要软件绘制
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            canvas.save();
            // 偏移随渲染尺寸走：预览与导出保持同样的相对位置（按“半幅”中心偏移算）
            float offX = s.iconOffsetX * (content.width() / 2f);
            float offY = s.iconOffsetY * (content.height() / 2f);
            // Order matters: translate to the target centre, rotate and scale about that point,
            // then shift by half the icon size so the icon's centre sits on the pivot. iconOffsetX
            // 1 in a 512 square moves the centre 256 px right.
            canvas.translate(content.centerX() + offX, content.centerY() + offY);
            canvas.rotate(s.iconRotation);
            canvas.scale(scale, scale);
            canvas.translate(-iw / 2f, -ih / 2f);
            // The shadow pass draws first, so the icon pass paints over its solid copy and only
            // the offset shadow stays visible.
            if (hasShadow) {
                for (Path p : s.icon.getPaths()) canvas.drawPath(p, shadowPaint);
            }
            for (Path p : s.icon.getPaths()) {
                canvas.drawPath(p, iconPaint);
            }
            canvas.restore();
        }
    }

    /** 按类型构造渐变。type: 1 径向，其余为线性（angle 按 180 取模，0=→,90=↓）。 */
    private static Shader makeShader(int c1, int c2, int type, int angle, RectF r) {
        // Type 1 gives a radial gradient whose radius is half the longer side, reaching the edge
        // midpoints; beyond that radius CLAMP keeps c2. Every other type is linear.
        if (type == 1) {
            float cx = r.centerX(), cy = r.centerY(),
                    rad = Math.max(r.width(), r.height()) / 2f;
            return new RadialGradient(cx, cy, rad, c1, c2, Shader.TileMode.CLAMP);
        }
        float[] ep = gradientEndpoints(r, angle);
        return new LinearGradient(ep[0], ep[1], ep[2], ep[3], c1, c2,
                Shader.TileMode.CLAMP);
    }

    /** 角度（按 180 取模，0=左→右、90=上→下）转成穿过矩形中心、
     *  扫过整个矩形的渐变线段端点。 */
    private static float[] gradientEndpoints(RectF r, int degrees) {
        // For a 100x50 rect, 0 degrees gives (0,25)→(100,25) and 90 gives about (50,0)→(50,50).
        // Width and height scale dx and dy separately, so other angles stretch with the rect's
        // aspect ratio.
        double rad = Math.toRadians(degrees % 180);
        float cx = r.centerX(), cy = r.centerY();
        float dx = (float) (Math.cos(rad) * r.width() / 2.0);
        float dy = (float) (Math.sin(rad) * r.height() / 2.0);
        return new float[]{cx - dx, cy - dy, cx + dx, cy + dy};
    }

    /**
     * 导出：生成透明底、指定像素边长的位图。
     */
    public Bitmap renderToBitmap(int size) {
        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Clearing keeps the area outside the plate transparent, and no checker grid is drawn in
        // exports.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The whole bitmap is the render square, so every size-relative value scales with the
        // requested size.
        renderInto(canvas, new RectF(0, 0, size, size), state);
        return bmp;
    }
}
