/*
 * Holds every adjustable design parameter as public mutable fields that the rendering code reads
 * directly on each draw. Colours are ARGB ints, icon size and offsets are fractions of the content
 * square, and shadow values are pixels at a 512 base size, scaled at render time.
 */
package com.teldarel.designer;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 一次设计的全部可调参数。画布与导出共用这一份状态，导出结果就不会和
 * 屏幕预览不一致。
 */
public class DesignState {

    // —— 画布 ——
    public int canvasSize = 512;                     // 画布边长（正方形）

    // —— 底板 ——
    /** 主色 / 渐变起始色 */
    public int maskBgColor = Color.rgb(0x3F, 0x51, 0xB5);
    /** 渐变结束色 */
    public int maskBgColorEnd = Color.rgb(0x00, 0x96, 0x88);
    /** 是否渐变（false = 纯色 maskBgColor） */
    public boolean maskGradient = false;
    /** 渐变类型：0 线性 1 径向 */
    public int maskGradientType = 0;
    /** 线性渐变方向角（0=→ 90=↓） */
    public int maskGradientAngle = 0;
    /** 底板渲染透明度 0-255（默认不透明） */
    public int maskAlpha = 255;
    /** 圆角系数：圆角半径 = 底板半边长 × 该值，1 即整个正圆。 */
    public float maskCorner = 0.22f;
    /** 是否绘制底板 */
    public boolean maskEnabled = true;
    /** 底板缩进（按内容区宽度的比例从四周向内缩，0=铺满）。默认 0。 */
    public float maskInset = 0f;

    // —— 图标 ——
    public IconEntry icon = null;

    // —— 整图图片模式：非空时画布画这张图本身，
    //     不着色、不加阴影，底板仍走原逻辑 ——
    public Bitmap inputBitmap = null;

    // —— 图标着色 ——
    public int iconColor = Color.WHITE;
    /** 渐变结束色 */
    public int iconColorEnd = Color.WHITE;
    /** 是否渐变（false = 纯色 iconColor） */
    public boolean iconGradient = false;
    /** 渐变类型：0 线性 1 径向 */
    public int iconGradientType = 0;
    /** 线性渐变方向角（0=→ 90=↓） */
    public int iconGradientAngle = 90;
    /**
     * Opacity 0-255 for the icon paint; the shadow pass uses the same value.
     */
    public int iconAlpha = 255;

    // —— 图标变换 ——（位置/大小/旋转）
    public float iconScale = 0.5f;                   // 图标占内容区比例，限幅 ICON_SCALE_MIN..MAX
    public float iconRotation = 0f;                  // 旋转角度（度）
    /** 图标中心偏移（归一化：±1 = 偏移内容区的半幅；预览与导出同一套）。 */
    public float iconOffsetX = 0f;
    public float iconOffsetY = 0f;

    // —— 阴影 ——
    public boolean shadowEnabled = false;
    public int shadowColor = 0x55000000;
    /**
     * Scaled by render size / 512 when drawn, so 18 becomes 36 in a 1024 export.
     */
    public float shadowRadius = 18f;                 // 像素（512 基准）
    public float shadowDx = 0f;
    public float shadowDy = 8f;

    /**
     * Replaces the alpha byte and keeps the RGB bits; a is expected in 0-255. For example,
     * withAlpha(0xFF112233, 0x80) gives 0x80112233.
     */
    public static int withAlpha(int color, int a) {
        return (a << 24) | (color & 0x00FFFFFF);
    }

    /** 图标缩放合法范围。 */
    public static final float ICON_SCALE_MIN = 0.2f;
    public static final float ICON_SCALE_MAX = 0.8f;
    /**
     * Bounds the value to 0.2-0.8: 0.9 becomes 0.8 and 0.1 becomes 0.2.
     */
    public static float clampScale(float s) {
        return Math.max(ICON_SCALE_MIN, Math.min(ICON_SCALE_MAX, s));
    }

    /**
     * Restores the same values as the field initialisers, so the two must be kept in step. icon
     * and inputBitmap are left untouched, so the current subject survives a reset.
     */
    public void reset() {
        canvasSize = 512;
        maskBgColor = Color.rgb(0x3F, 0x51, 0xB5);
        maskBgColorEnd = Color.rgb(0x00, 0x96, 0x88);
        maskGradient = false;
        maskGradientType = 0;
        maskGradientAngle = 0;
        maskAlpha = 255;
        maskCorner = 0.22f;
        maskEnabled = true;
        maskInset = 0f;
        iconColor = Color.WHITE;
        iconColorEnd = Color.WHITE;
        iconGradient = false;
        iconGradientType = 0;
        iconGradientAngle = 90;
        iconAlpha = 255;
        iconScale = 0.5f;
        iconRotation = 0f;
        iconOffsetX = 0f;
        iconOffsetY = 0f;
        shadowEnabled = false;
        shadowColor = 0x55000000;
        shadowRadius = 18f;
        shadowDx = 0f;
        shadowDy = 8f;
    }
}
