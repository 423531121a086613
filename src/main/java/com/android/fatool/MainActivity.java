/*
 * Builds the home screen entirely in code: a scrollable column with a title, a subtitle and two
 * tool cards, each of which starts another activity. A light or dark palette is chosen from the
 * system night mode before any view is made. Every builder reads those color fields, so the
 * palette must be chosen first. The status bar is then tinted to the page background, with icon
 * contrast to match.
 */
package com.android.fatool;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.aluaide.ProjectManagerActivity;

public class MainActivity extends AppCompatActivity {

    // ── 动态颜色（由 applyThemeColors() 填充） ────────────
    private boolean isDark = false;
    /**
     * Starting values equal the light palette set in applyThemeColors.
     */
    private int accentColor = 0xFF009688;
    private int tealColor = 0xFF00897B;
    private int surfaceColor = 0xFFFFFFFF;
    private int backgroundColor = 0xFFF5F6F8;
    private int textPrimary = 0xFF111827;
    private int textMuted = 0xFF6B7280;
    private int borderColor = 0xFFE5E7EB;

    // ── 生命周期 ──────────────────────────────────────────
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupStatusBar and before any view is built, since both read isDark and
        // the colors it sets.
        applyThemeColors();
        setupStatusBar();

        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(backgroundColor);
        scrollView.setFillViewport(true);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(20), dp(24), dp(20), dp(24));

        // 标题区
        TextView appTitle = new TextView(this);
        appTitle.setText("fatool");
        appTitle.setTextSize(30f);
        appTitle.setTextColor(textPrimary);
        appTitle.setTypeface(Typeface.DEFAULT_BOLD);

        TextView appSubtitle = new TextView(this);
        appSubtitle.setText("开发者调试工具箱");
        appSubtitle.setTextSize(14f);
        appSubtitle.setTextColor(textMuted);
        LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        subLp.setMargins(0, dp(4), 0, dp(28));
        appSubtitle.setLayoutParams(subLp);

        root.addView(appTitle);
        root.addView(appSubtitle);

        // 卡片1 - 网页调试器
        root.addView(makeToolCard(
                "网页调试器",
                "加载网页、点击选择元素、可视化修改样式并一键导出可复用脚本",
                "进入",
                accentColor,
                v -> startActivity(new Intent(MainActivity.this,
                        ProjectManagerActivity.class))
        ));

        // 卡片2 - 文档手册
        root.addView(makeToolCard(
                "文档手册",
                "离线浏览 Lua 中文函数库文档，支持搜索与语法高亮",
                "进入",
                tealColor,
                v -> startActivity(new Intent(MainActivity.this,
                        DocumentBrowserActivity.class))
        ));

        // A ScrollView holds only one direct child, so the whole column goes in as one view.
        scrollView.addView(root);
        setContentView(scrollView);
    }

    // ── UI 构建工具方法 ───────────────────────────────────

    private View makeToolCard(String title, String desc,
                              String btnText, int accentClr,
                              View.OnClickListener listener) {
        // Builds one card: accent strip beside a column of bold title, muted description and an
        // end-aligned button. Its layout params assume a vertical LinearLayout parent, and the 16dp
        // bottom margin spaces consecutive cards.
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cardLp.setMargins(0, 0, 0, dp(16));
        card.setLayoutParams(cardLp);
        card.setPadding(dp(20), dp(20), dp(20), dp(20));
        card.setClipToPadding(false); // the strip's negative margins reach into the padding

        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(surfaceColor);
        cardBg.setCornerRadius(dp(16));
        cardBg.setStroke(dp(1), borderColor);
        card.setBackground(cardBg);
        card.setClickable(true);

        TextView dot = new TextView(this);
        LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(dp(4), LinearLayout.LayoutParams.MATCH_PARENT);
        // Margins of -20dp cancel the card's 20dp padding, pulling the strip to the card's top,
        // left and bottom edges; 16dp on the right separates it from the text.
        dotLp.setMargins(dp(-20), dp(-20), dp(16), dp(-20));
        dot.setLayoutParams(dotLp);
        GradientDrawable dotBg = new GradientDrawable();
        dotBg.setColor(accentClr);
        // Radii come as x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners.
        dotBg.setCornerRadii(new float[]{ dp(16), dp(16), 0, 0, 0, 0, dp(16), dp(16) });
        dot.setBackground(dotBg);
        card.addView(dot);
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        card.addView(body, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        TextView tvTitle = new TextView(this);
        tvTitle.setText(title);
        tvTitle.setTextSize(18f);
        tvTitle.setTextColor(textPrimary);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        body.addView(tvTitle);

        TextView tvDesc = new TextView(this);
        tvDesc.setText(desc);
        tvDesc.setTextSize(13f);
        tvDesc.setTextColor(textMuted);
        tvDesc.setLineSpacing(dp(2), 1.2f);
        LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        descLp.setMargins(0, dp(8), 0, dp(16));
        tvDesc.setLayoutParams(descLp);
        body.addView(tvDesc);

        TextView btn = new TextView(this);
        btn.setText(btnText);
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(14f);
        btn.setTypeface(Typeface.DEFAULT_BOLD);
        btn.setGravity(android.view.Gravity.CENTER);
        btn.setPadding(dp(16), dp(10), dp(16), dp(10));
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLp.gravity = android.view.Gravity.END;
        btn.setLayoutParams(btnLp);
        GradientDrawable btnBg = new GradientDrawable();
        btnBg.setColor(accentClr);
        btnBg.setCornerRadius(dp(8));
        btn.setBackground(btnBg);
        btn.setOnClickListener(listener);
        body.addView(btn);

        // The same listener goes on the button and the card; the clickable button takes its own
        // taps, and the card's listener handles taps anywhere else on the card.
        card.setOnClickListener(listener);
        return card;
    }


    private int dp(float dp) {
        // Converts dp to pixels, rounding half up for positive values: at density 1.5, dp(1) gives
        // 1.5 + 0.5 = 2. The int cast truncates toward zero, so negative inputs round differently:
        // at density 2, dp(-20) gives -39.5, which becomes -39.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void setupStatusBar() {
        Window window = getWindow();
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(backgroundColor);
        // The light-status-bar flag, which gives dark icons for a light bar, exists from API 23;
        // older versions only get the bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = window.getDecorView().getSystemUiVisibility();
            // Other visibility bits are kept; only the light-status-bar bit changes.
            if (isDark) {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

    private void applyThemeColors() {
        // Only UI_MODE_NIGHT_YES counts as dark; NIGHT_NO and an undefined night mode both take
        // the light palette.
        isDark = (getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;
        if (isDark) {
            accentColor    = 0xFF4DB6AC;
            tealColor      = 0xFF26A69A;
            surfaceColor   = 0xFF1E1E1E;
            backgroundColor = 0xFF121212;
            textPrimary    = 0xFFE5E7EB;
            textMuted      = 0xFF9CA3AF;
            borderColor    = 0xFF333333;
        } else {
            accentColor    = 0xFF009688;
            tealColor      = 0xFF00897B;
            surfaceColor   = 0xFFFFFFFF;
            backgroundColor = 0xFFF5F6F8;
            textPrimary    = 0xFF111827;
            textMuted      = 0xFF6B7280;
            borderColor    = 0xFFE5E7EB;
        }
    }
}
