/*
 * Shows a crash report screen that is built entirely in code. onCreate builds the view tree, shows
 * an indeterminate progress bar, then reads the log on a worker thread and posts the text back to
 * the UI thread. The log path and a short error message arrive as Intent extras. The text is
 * stored in crashLogContent, which the copy button reads. The restart button relaunches
 * MainActivity in a cleared task and then kills the current process.
 */
package com.android.aluaide;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.aluaide.theme.ThemeManager;
import com.android.aluaide.theme.ThemeUtil;

public class CrashActivity extends AppCompatActivity {
    private TextView tvErrorLog;
    private Button btnRestart;
    private Button btnCopyLog;
    private ProgressBar progressBar;
    /**
     * Starts as an empty string, so a copy tap before loading finishes shows the "nothing to copy"
     * toast. After loading it always holds the file text, the short error or the fixed fallback
     * message.
     */
    private String crashLogContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册到主题管理器
        ThemeManager.getInstance().register(this);

        // Runs before setContentView, so the status bar colour and icon style are in place when
        // the first frame is drawn.
        setWhiteStatusBar();

        // 创建UI
        createDynamicUI();

        // 显示加载提示
        tvErrorLog.setText("正在加载崩溃日志...");
        // This must come after createDynamicUI, because tvErrorLog and progressBar stay null until
        // that method assigns them.
        progressBar.setVisibility(View.VISIBLE);

        // 获取日志
        String logFilePath = getIntent().getStringExtra("error_log_path");
        // Either extra may be absent and come back null; loadCrashLog handles both cases.
        String shortError = getIntent().getStringExtra("short_error");

        // 在后台线程加载
        loadCrashLog(logFilePath, shortError);

        // Listeners are attached only after createDynamicUI has created the buttons.
        btnRestart.setOnClickListener(v -> {
            restartApp();
        });

        btnCopyLog.setOnClickListener(v -> {
            // This guards against taps made while the worker thread is still loading the log.
            if (!crashLogContent.isEmpty()) {
                copyErrorLogToClipboard(crashLogContent);
            } else {
                Toast.makeText(this, "没有可复制的日志内容", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 使用代码动态创建UI，带水波纹效果
     */
    private void createDynamicUI() {
        // The tree is root LinearLayout, then title, subtitle, progress bar, a horizontal scroll
        // view holding a vertical scroll view holding the log text, and finally the button row.
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // All sizes go through dpToPx, so spacing scales with screen density.
        rootLayout.setPadding(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(20));
        rootLayout.setBackgroundColor(ThemeUtil.parseColor("#F8F9FA"));

        // 标题
        TextView tvTitle = new TextView(this);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        tvTitle.setLayoutParams(titleParams);
        tvTitle.setText("应用意外终止");
        tvTitle.setTextSize(22);
        tvTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        tvTitle.setTextColor(ThemeUtil.parseColor("#D32F2F"));
        tvTitle.setPadding(0, 0, 0, dpToPx(6));
        rootLayout.addView(tvTitle);

        // 副标题
        TextView tvSubtitle = new TextView(this);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        tvSubtitle.setLayoutParams(subtitleParams);
        tvSubtitle.setText("很抱歉，应用遇到无法处理的错误已停止运行。");
        tvSubtitle.setTextSize(13);
        tvSubtitle.setTextColor(ThemeUtil.parseColorInv("#757575"));
        tvSubtitle.setPadding(0, 0, 0, dpToPx(16));
        rootLayout.addView(tvSubtitle);

        // 进度条
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(3)
        );
        progressBar.setLayoutParams(progressParams);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE); // 初始隐藏
        rootLayout.addView(progressBar);

        // 滚动容器（水平和垂直都支持）
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        // A height of 0 with weight 1 gives the log area all vertical space left after the header
        // and the button row, which keeps the buttons pinned at the bottom.
        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1.0f
        );
        scrollViewParams.setMargins(0, dpToPx(8), 0, dpToPx(16));
        horizontalScrollView.setLayoutParams(scrollViewParams);
        // Without fill viewport, a short log would shrink the grey panel to the width of the text.
        horizontalScrollView.setFillViewport(true); // 关键：让内容能够填充可用空间

        // 垂直滚动容器
        android.widget.ScrollView verticalScrollView = new android.widget.ScrollView(this);
        FrameLayout.LayoutParams vScrollParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        verticalScrollView.setLayoutParams(vScrollParams);
        // This stretches the inner scroll view to the full panel height even when the log has only
        // a few lines.
        verticalScrollView.setFillViewport(true);

        // 使用代码设置HorizontalScrollView的背景
        android.graphics.drawable.GradientDrawable scrollViewBg = new android.graphics.drawable.GradientDrawable();
        scrollViewBg.setColor(ThemeUtil.parseColor("#E5E5E5"));
        scrollViewBg.setCornerRadius(dpToPx(12));
        scrollViewBg.setStroke(dpToPx(1), ThemeUtil.parseColor("#E5E5E5"));
        horizontalScrollView.setBackground(scrollViewBg);
        horizontalScrollView.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));

        // 错误日志文本（初始为空）
        tvErrorLog = new TextView(this);
        FrameLayout.LayoutParams logParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        tvErrorLog.setLayoutParams(logParams);

        // 关键：禁用自动换行，让内容可以水平滚动
        tvErrorLog.setSingleLine(false);
        tvErrorLog.setMaxLines(Integer.MAX_VALUE);
        // Horizontal scrolling stops long stack-trace lines from wrapping, so each line stays on
        // one row and the outer HorizontalScrollView pans across it.
        tvErrorLog.setHorizontallyScrolling(true);
        // API 23+ 才支持 setBreakStrategy
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            tvErrorLog.setBreakStrategy(android.text.Layout.BREAK_STRATEGY_SIMPLE);
        }
        tvErrorLog.setTextSize(11);
        tvErrorLog.setTextColor(ThemeUtil.parseColorInv("#2B2B2B"));
        tvErrorLog.setTypeface(Typeface.MONOSPACE);
        // The first argument is extra spacing in pixels, already converted from 2dp. The second
        // multiplies the normal line height by 1.1.
        tvErrorLog.setLineSpacing(dpToPx(2), 1.1f);

        // The nesting order matters: the vertical scroller sits inside the horizontal one, so the
        // text can scroll on both axes.
        verticalScrollView.addView(tvErrorLog);
        horizontalScrollView.addView(verticalScrollView);
        rootLayout.addView(horizontalScrollView);

        // 按钮容器
        LinearLayout buttonLayout = new LinearLayout(this);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        buttonLayout.setLayoutParams(buttonLayoutParams);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        // 复制日志按钮（带水波纹）
        btnCopyLog = new Button(this);
        // Both buttons use width 0 and weight 1, so they split the row equally around the fixed
        // 12dp spacer.
        LinearLayout.LayoutParams copyBtnParams = new LinearLayout.LayoutParams(
                0,
                dpToPx(44),
                1.0f
        );
        btnCopyLog.setLayoutParams(copyBtnParams);
        btnCopyLog.setText("复制日志");
        btnCopyLog.setTextSize(14);
        btnCopyLog.setTextColor(ThemeUtil.parseColorInv("#424242"));
        btnCopyLog.setAllCaps(false);
        RippleDrawable copyButtonDrawable = createButtonDrawable(
                ThemeUtil.parseColor("#FFFFFF"),
                ThemeUtil.parseColor("#E0E0E0"),
                ThemeUtil.parseColor("#D6D6D6"),
                dpToPx(8)
        );
        btnCopyLog.setBackground(copyButtonDrawable);
        // The copy button stays flat while the restart button gets a 2dp elevation, which makes
        // restart the visually primary action.
        btnCopyLog.setElevation(0);
        buttonLayout.addView(btnCopyLog);

        // 间隔
        View spacer = new View(this);
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                dpToPx(12),
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        spacer.setLayoutParams(spacerParams);
        buttonLayout.addView(spacer);

        // 重启应用按钮（带水波纹）
        btnRestart = new Button(this);
        LinearLayout.LayoutParams restartBtnParams = new LinearLayout.LayoutParams(
                0,
                dpToPx(44),
                1.0f
        );
        btnRestart.setLayoutParams(restartBtnParams);
        btnRestart.setText("重启应用");
        btnRestart.setTextSize(14);
        btnRestart.setTextColor(Color.WHITE);
        btnRestart.setAllCaps(false);
        RippleDrawable restartButtonDrawable = createButtonDrawable(
                ThemeUtil.parseColor("#2196F3"),
                ThemeUtil.parseColor("#1E88E5"),
                ThemeUtil.parseColor("#1565C0"),
                dpToPx(8)
        );
        btnRestart.setBackground(restartButtonDrawable);
        btnRestart.setElevation(dpToPx(2));
        buttonLayout.addView(btnRestart);

        rootLayout.addView(buttonLayout);

        setContentView(rootLayout);
    }

    /**
     * 创建带水波纹效果的按钮背景
     */
    private RippleDrawable createButtonDrawable(int normalColor, int strokeColor, int rippleColor, float cornerRadius) {
        // The returned drawable layers a rounded fill under a ripple in rippleColor.
        GradientDrawable contentDrawable = new GradientDrawable();
        contentDrawable.setColor(normalColor);
        contentDrawable.setCornerRadius(cornerRadius);
        // The 1px-density stroke is skipped when it would match the fill colour. Both callers here
        // pass different colours, so both buttons get a border.
        if (strokeColor != normalColor) {
            contentDrawable.setStroke(dpToPx(1), strokeColor);
        }

        // Only the mask's shape matters, not its white colour: it clips the ripple to the same
        // rounded corners as the content.
        GradientDrawable maskDrawable = new GradientDrawable();
        maskDrawable.setColor(Color.WHITE);
        maskDrawable.setCornerRadius(cornerRadius);

        return new RippleDrawable(
                android.content.res.ColorStateList.valueOf(rippleColor),
                contentDrawable,
                maskDrawable
        );
    }

    /**
     * dp 转 px
     */
    private int dpToPx(int dp) {
        // Rounds rather than truncates. For example, 3dp at density 2.75 gives 8.25, which rounds
        // to 8px, and 20dp gives exactly 55px.
        float density = getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * 在后台线程加载日志
     */
    private void loadCrashLog(String filePath, String shortError) {
        // The file is read off the main thread so the progress bar can animate while it loads.
        new Thread(() -> {
            if (filePath != null) {
                // This is skipped when no path extra was passed, which leaves the initial empty
                // string for the fallback check below.
                crashLogContent = CustomExceptionHandler.readCrashLogFromFile(filePath);
            }

            // Falls back in order: file text, then short_error, then a fixed message. For example,
            // with no path and short_error "X", the screen shows "X".
            if (crashLogContent == null || crashLogContent.isEmpty()) {
                crashLogContent = shortError != null ? shortError : "无法获取崩溃日志";
            }

            // The views may only be touched on the UI thread, so the text update and hiding the
            // progress bar are posted back there together.
            runOnUiThread(() -> {
                tvErrorLog.setText(crashLogContent);
                progressBar.setVisibility(View.GONE);
            });
        }).start();
    }

    private void restartApp() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK works together with NEW_TASK. It removes every activity in the task, so
        // MainActivity starts as the only entry.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        // The new activity is requested before this process is killed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void copyErrorLogToClipboard(String errorLog) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // "Error Log" is only the clip's label; the log text itself is the clip's content.
            ClipData clip = ClipData.newPlainText("Error Log", errorLog);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "错误日志已复制到剪贴板", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any failure, such as the clipboard service being unavailable, is reported to the
            // user with the exception message instead of crashing this screen.
            Toast.makeText(this, "复制失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void setWhiteStatusBar() {
        Window window = getWindow();
        // This flag is needed for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ThemeUtil.parseColor("#F8F9FA"));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // On API 23 and above, this switches the status bar icons to dark so they stay visible
            // on the light background. Note that it replaces any other system UI visibility flags
            // set before.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
