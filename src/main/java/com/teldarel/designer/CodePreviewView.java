/*
 * Draws a fixed, theme-coloured mock-up of a code editor. It shows four lines of coloured
 * segments, a highlighted current line, a selected block, a bracket match and a completion popup.
 * setTheme swaps the EditorTheme and night flag and requests a redraw. onDraw then resolves every
 * colour through themeColor, so each slot constant maps to one themed colour. All drawing is
 * clipped to a rounded rectangle, and every size is a dp value scaled by screen density.
 */
package com.teldarel.designer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

/** 正文代码图片：示意代码 + 当前行高亮 + 选区反白 + 匹配高亮 + 代码补全浮层，圆角裁剪，非截屏。 */
public class CodePreviewView extends View {
    // 编辑器主题槽位，经 EditorTheme 取色。
    private static final int SLOT_TEXT = 5, SLOT_BG = 4, SLOT_LINE_NO = 2, SLOT_CUR_LINE = 9, SLOT_SEL_BG = 6, SLOT_SEL_TEXT = 30;
    private static final int SLOT_COMMENT = 22, SLOT_KEYWORD = 21, SLOT_LITERAL = 24, SLOT_OPERATOR = 23;
    private static final int SLOT_VARIABLE = 25, SLOT_IDENTIFIER = 26, SLOT_FUNCTION = 27;
    private static final int SLOT_COMP_BG = 19, SLOT_COMP_BORDER = 20, SLOT_COMP_CURRENT = 44, SLOT_COMP_TEXT = 42, SLOT_COMP_TEXT2 = 43;
    private static final int SLOT_LINE_NO_CUR = 45, SLOT_MATCH_BG = 41;

    // 段的高亮方式：正常 / 选区反白 / 匹配背景。
    private static final int HL_NONE = 0, HL_SELECTED = 1, HL_MATCH = 2;

    /**
     * Each row is one line. Its segments are drawn left to right, each moving x by its measured
     * width, so the text itself sets the horizontal layout.
     */
    private static final Seg[][] CODE = new Seg[][]{
        {new Seg("local ", SLOT_KEYWORD), new Seg("function ", SLOT_KEYWORD), new Seg("greet", SLOT_FUNCTION),
            new Seg("(", SLOT_OPERATOR, HL_MATCH), new Seg("name", SLOT_VARIABLE), new Seg(")", SLOT_OPERATOR)},
        {new Seg("-- say hello", SLOT_COMMENT)},
        {new Seg("print", SLOT_FUNCTION), new Seg("(", SLOT_OPERATOR),
            new Seg("\"hello \"", SLOT_LITERAL, HL_SELECTED), new Seg(" .. ", SLOT_OPERATOR),
            new Seg("name", SLOT_VARIABLE), new Seg(")", SLOT_OPERATOR)},
        {new Seg("return ", SLOT_KEYWORD), new Seg("name", SLOT_IDENTIFIER)}
    };

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null after construction or setTheme, because a null theme falls back to the defaults.
     */
    private EditorTheme theme;
    private boolean night;

    public CodePreviewView(Context context) {
        super(context);
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setTextSize(dp(12));
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dp(1));
        theme = EditorTheme.defaults();
    }

    public void setTheme(EditorTheme theme, boolean night) {
        this.theme = theme == null ? EditorTheme.defaults() : theme;
        this.night = night;
        invalidate();
    }

    private int themeColor(int slot) {
        return theme.color(night, slot);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Skips drawing until layout has given the view a real size.
        if (w <= 0 || h <= 0) return;
        float radius = dp(10);

        // The clip keeps the full-width current-line band and the popup from painting past the
        // rounded corners drawn below.
        Path clip = new Path();
        clip.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);

        fillPaint.setColor(themeColor(SLOT_BG));
        canvas.drawRoundRect(0, 0, w, h, radius, radius, fillPaint);

        float left = dp(14);
        float gutter = dp(26);
        float lineH = dp(22);
        float top = dp(14);

        textPaint.setColor(themeColor(SLOT_TEXT));
        // Centres text vertically in a row. Ascent is negative and descent positive, so with
        // ascent -11 and descent 3 the baseline sits 4px below the row's middle.
        float baseOffset = -(textPaint.ascent() + textPaint.descent()) / 2f;

        for (int line = 0; line < CODE.length; line++) {
            float y = top + line * lineH;
            float baselineY = y + lineH / 2f + baseOffset;
            // Index 2, shown as line number 3, is the fixed current line. Its band is painted
            // before the number and text so both sit on top of it.
            if (line == 2) {
                fillPaint.setColor(themeColor(SLOT_CUR_LINE));
                canvas.drawRect(0, y, w, y + lineH, fillPaint);
            }
            textPaint.setColor(line == 2 ? themeColor(SLOT_LINE_NO_CUR) : themeColor(SLOT_LINE_NO));
            String no = String.valueOf(line + 1);
            // Right-aligns line numbers so they end at left + gutter (40dp). Code starts 8dp
            // further right, at 48dp.
            canvas.drawText(no, left + gutter - textPaint.measureText(no), baselineY, textPaint);

            float x = left + gutter + dp(8);
            for (Seg seg : CODE[line]) {
                float tw = textPaint.measureText(seg.text);
                // Highlight backgrounds are painted before the text, padded 1dp sideways and inset
                // 2dp from the row's top and bottom.
                if (seg.hl == HL_SELECTED) {
                    fillPaint.setColor(themeColor(SLOT_SEL_BG));
                    canvas.drawRect(x - dp(1), y + dp(2), x + tw + dp(1), y + lineH - dp(2), fillPaint);
                    // A selected segment swaps its syntax colour for the selection text colour. A
                    // matched segment keeps its syntax colour.
                    textPaint.setColor(themeColor(SLOT_SEL_TEXT));
                } else if (seg.hl == HL_MATCH) {
                    fillPaint.setColor(themeColor(SLOT_MATCH_BG));
                    canvas.drawRect(x - dp(1), y + dp(2), x + tw + dp(1), y + lineH - dp(2), fillPaint);
                    textPaint.setColor(themeColor(seg.slot));
                } else {
                    textPaint.setColor(themeColor(seg.slot));
                }
                canvas.drawText(seg.text, x, baselineY, textPaint);
                x += tw;
            }
        }

        drawCompletion(canvas, w, h);

        canvas.restore();
    }

    private void drawCompletion(Canvas canvas, int w, int h) {
        float pw = dp(156);
        float ph = dp(56);
        float px = w - pw - dp(10);
        float py = h - ph - dp(10);
        // py falls below 70dp when the view is shorter than 136dp (56 + 10 + 70), and the popup is
        // then skipped. The width is never checked.
        if (py < dp(70)) return;
        fillPaint.setColor(themeColor(SLOT_COMP_BG));
        canvas.drawRoundRect(px, py, px + pw, py + ph, dp(6), dp(6), fillPaint);
        strokePaint.setColor(themeColor(SLOT_COMP_BORDER));
        canvas.drawRoundRect(px, py, px + pw, py + ph, dp(6), dp(6), strokePaint);

        fillPaint.setColor(themeColor(SLOT_COMP_CURRENT));
        // Marks the first popup row as current, covering the top 26dp inside the 1dp border.
        canvas.drawRect(px + dp(1), py + dp(1), px + pw - dp(1), py + dp(27), fillPaint);

        // textPaint is shared with onDraw, which never sets the size itself. The 12dp reset at the
        // end is what keeps the next frame's code at its normal size.
        textPaint.setTextSize(dp(11));
        float first = py + dp(18);
        float second = py + dp(42);
        textPaint.setColor(themeColor(SLOT_COMP_TEXT));
        canvas.drawText("print", px + dp(10), first, textPaint);
        textPaint.setColor(themeColor(SLOT_COMP_TEXT2));
        canvas.drawText("function print(...)", px + dp(10), second, textPaint);
        textPaint.setTextSize(dp(12));
    }

    /**
     * Converts dp to pixels using the display density.
     */
    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    /**
     * Immutable code fragment holding its text, its theme colour slot and its highlight mode
     * (HL_NONE unless given).
     */
    private static final class Seg {
        final String text;
        final int slot;
        final int hl;

        Seg(String text, int slot, int hl) {
            this.text = text;
            this.slot = slot;
            this.hl = hl;
        }

        Seg(String text, int slot) {
            this(text, slot, HL_NONE);
        }
    }
}
