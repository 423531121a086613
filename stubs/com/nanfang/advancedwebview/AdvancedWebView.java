/*
 * Stand-in for the unpublished com.nanfang.advancedwebview library: a WebView with an optional
 * address bar and a loading bar, with only the members that supercontrol.WebViewActivity calls.
 */
package com.nanfang.advancedwebview;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class AdvancedWebView extends LinearLayout {
    private final EditText urlBar;
    private final ProgressBar loadingBar;
    private final WebView webView;

    public AdvancedWebView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        urlBar = new EditText(context);
        urlBar.setSingleLine(true);
        urlBar.setImeOptions(EditorInfo.IME_ACTION_GO);
        urlBar.setOnEditorActionListener((v, actionId, event) -> {
            loadUrl(v.getText().toString().trim());
            return true;
        });
        loadingBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        loadingBar.setMax(100);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                urlBar.setText(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                loadingBar.setProgress(newProgress);
                loadingBar.setAlpha(newProgress >= 100 ? 0f : 1f);
            }
        });
        addView(urlBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(loadingBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        setUrlBarVisible(false);
        setLoadingVisible(false);
    }

    public void setUrlBarVisible(boolean visible) {
        urlBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLoadingVisible(boolean visible) {
        loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void loadUrl(String url) {
        urlBar.setText(url);
        webView.loadUrl(url);
    }

    /** Goes one page back when the history allows it. */
    public boolean goBackIfPossible() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void destroy() {
        webView.destroy();
    }
}
