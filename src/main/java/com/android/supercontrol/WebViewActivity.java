/*
 * Shows one web address in an AdvancedWebView. Callers build the start intent with newIntent,
 * which stores the address under EXTRA_URL for onCreate to read back. A missing or empty address
 * closes the activity at once with a toast; otherwise the system bars are colored for the current
 * night mode and the page loads. Back steps through page history before leaving.
 */
package com.android.supercontrol;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nanfang.advancedwebview.AdvancedWebView;

public class WebViewActivity extends AppCompatActivity {

    private static final String EXTRA_URL = "url";

    private AdvancedWebView advWeb;

    public static Intent newIntent(Context ctx, String url) {
        Intent i = new Intent(ctx, WebViewActivity.class);
        i.putExtra(EXTRA_URL, url);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url == null || url.isEmpty()) {
            Toast.makeText(this, "没有可打开的地址", Toast.LENGTH_SHORT).show();
            finish();
            // Returning here keeps the web view from being created, so advWeb stays null after
            // this early finish.
            return;
        }

        // ── 状态栏适配 ──
        setupSystemUI();

        advWeb = new AdvancedWebView(this);
        setContentView(advWeb);
        advWeb.setUrlBarVisible(true);
        advWeb.setLoadingVisible(true);
        advWeb.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Only when goBackIfPossible returns false does the default handling run and close the
        // activity.
        if (!advWeb.goBackIfPossible()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate finished early without an address.
        if (advWeb != null) advWeb.destroy();
        super.onDestroy();
    }

    private void setupSystemUI() {
        boolean isDark = (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(isDark ? Color.parseColor("#222621") : Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // The bit is cleared first and set only in light mode, so repeated calls after a mode
            // change leave it correct.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (!isDark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
        // The decor background matches the status bar color.
        getWindow().getDecorView().setBackgroundColor(isDark ? Color.parseColor("#222621") : Color.WHITE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs instead of recreation only for changes the activity declares it handles; the bars
        // are then recolored for the new night mode.
        setupSystemUI();
    }
}
