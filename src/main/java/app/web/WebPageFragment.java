/*
 * One web page of a running project page: a WebView set up from the page's view.json, with the
 * long-press menu of WebViewMenuSupport and the page's web controls applied on load.
 */
package app.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import com.android.aluaide.core.FusionApp;
import com.android.aluaide.core.config.ViewConfig;
import com.android.aluaide.core.config.WebControlBean;
import com.android.aluaide.core.ui.fragment.IFusionPage;
import com.android.aluaide.core.ui.fragment.ResultFragment;
import com.android.aluaide.core.ui.fragment.WebControlState;
import com.android.aluaide.core.ui.fragment.WebInterface;
import com.android.aluaide.core.ui.fragment.WebViewMenuSupport;
import com.android.aluaide.core.webcore.IUrlLoader;
import com.android.aluaide.core.webcore.WebCoreSettings;
import com.android.aluaide.core.webcore.WebIndicator;
import com.android.aluaide.core.webcore.WebOpenConfig;

public class WebPageFragment extends ResultFragment implements IFusionPage {
    public ViewPager viewPager;
    private final FusionApp app;
    private final String url;
    private final WebPageListener listener;
    private final ViewConfig.WebViewBean config;
    /**
     * The same settings object is applied to the WebView in onCreateView before the first load,
     * and getSettings hands it out.
     */
    private final WebCoreSettings settings = new WebCoreSettings();
    /**
     * Its controls are read again on every finished page load, so controls set later take effect
     * from the next load.
     */
    private final WebControlState controlState = new WebControlState();
    /**
     * Null until onCreateView runs. getUrl falls back to the constructor's address meanwhile,
     * while the loader from getUrlLoader calls it directly and so needs the view created first.
     */
    private WebView webView;
    private WebIndicator indicator;
    private WebInterface webInterface;
    /**
     * The value is handed to WebViewMenuSupport only in onCreateView, so it must be set before the
     * view is created; a later assignment does not reach the menu already built.
     */
    private WebViewMenuSupport.Interface menuInterface;

    public WebPageFragment(FusionApp app, String url, WebPageListener listener, ViewConfig.WebViewBean config) {
        this.app = app;
        this.url = url;
        this.listener = listener;
        this.config = config;
    }

    /** The page's web controls (control.json); each runs on pages of its host. */
    public WebControlState getControlState() {
        return controlState;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        webView = new WebView(inflater.getContext());
        ProgressBar bar = new ProgressBar(inflater.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        indicator = new WebIndicator(bar);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT: the WebView fills the frame, and the bar,
        // added second, is drawn over its top edge at full width and its own height.
        root.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        root.addView(bar, new FrameLayout.LayoutParams(-1, -2));
        settings.apply(webView.getSettings(), config);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (webInterface != null) webInterface.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Controls run first, before the web interface and the listener hear of the
                // finished page.
                applyControls(view, url);
                if (webInterface != null) webInterface.onPageFinished(view, url);
                if (listener != null) listener.onPageFinished(WebPageFragment.this, url, view.getTitle());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Returning null lets the WebView fetch the resource itself.
                return webInterface == null ? null : webInterface.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The error is cancelled unless a web interface exists and reports that it handled
                // it, so with no interface every page with a certificate error fails to load.
                if (webInterface == null || !webInterface.onReceivedSslError(view, handler, error)) handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // False lets the WebView load the address itself.
                return webInterface != null && webInterface.onUrlLoad(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress arrives as a value from 0 to 100.
                indicator.setProgress(progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (webInterface != null) webInterface.onReceivedTitle(view, title);
            }
        });
        WebViewMenuSupport menu = new WebViewMenuSupport(this, webView);
        menu.setMenuInterface(menuInterface);
        webView.setOnLongClickListener(menu.getLongClickListener());
        webView.setOnTouchListener(menu.getTouchListener());
        webView.loadUrl(url);
        return root;
    }

    /** Hides the elements and runs the script of each control whose host the address has. */
    private void applyControls(WebView view, String address) {
        // With no control list set, nothing runs on the page.
        if (controlState.getControls() == null) return;
        for (WebControlBean control : controlState.getControls()) {
            // A control with no host is never applied.
            if (control.getHost() == null || !isOwnHost(address, control.getHost())) continue;
            if (control.getRemoves() != null && !control.getRemoves().isEmpty()) {
                // The removes text is a CSS selector placed inside a single-quoted JavaScript
                // string, so its single quotes are escaped. For example, div[id='ad'] becomes
                // div[id=\'ad\'], and every matching element gets display none.
                view.evaluateJavascript("document.querySelectorAll('" + control.getRemoves().replace("'", "\\'")
                        + "').forEach(function(e){e.style.display='none'})", null);
            }
            if (control.getScript() != null && !control.getScript().isEmpty()) {
                // The script runs as given, and the null callback discards its result.
                view.evaluateJavascript(control.getScript(), null);
            }
        }
    }

    private static boolean isOwnHost(String address, String host) {
        // Uri.getHost is null for addresses without an authority, such as about:blank or a data:
        // address, so no control applies there.
        String pageHost = address == null ? null : Uri.parse(address).getHost();
        if (pageHost == null) return false;
        String page = pageHost.toLowerCase(Locale.ROOT);
        String own = host.toLowerCase(Locale.ROOT);
        // Both sides are lower-cased with Locale.ROOT so that the device language cannot change
        // the comparison. With host example.com, the pages example.com and m.example.com match,
        // but badexample.com does not, because of the leading dot.
        return page.equals(own) || page.endsWith("." + own);
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history; returning false leaves the key to the host once
        // no history is left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public String getUrl() {
        // Before the view exists this is the address given to the constructor; after that it is
        // the WebView's current address, which may be null.
        return webView == null ? url : webView.getUrl();
    }

    @Override
    public IUrlLoader getUrlLoader() {
        // A new loader is returned on each call, and it acts on whatever WebView the field holds
        // when it is used.
        return new IUrlLoader() {
            @Override
            public void loadUrl(String address) {
                webView.loadUrl(address);
            }

            @Override
            public void reload() {
                webView.reload();
            }
        };
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void toCleanWebCache() {
        // With true, the disk cache files are removed as well as the in-memory cache.
        if (webView != null) webView.clearCache(true);
    }

    @Override
    public WebOpenConfig.OpenWay getOpenOtherPageWays(int position) {
        // The position indexes OpenWay in declaration order; a position outside 0 to
        // values().length - 1 throws ArrayIndexOutOfBoundsException.
        return WebOpenConfig.OpenWay.values()[position];
    }

    @Override
    public void setWebInterface(WebInterface webInterface) {
        // Both clients read this field at each callback, so a new value applies from the next
        // callback, and null stops the forwarding.
        this.webInterface = webInterface;
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void setMenuInterface(WebViewMenuSupport.Interface menuInterface) {
        this.menuInterface = menuInterface;
    }

    @Override
    public WebCoreSettings getSettings() {
        return settings;
    }

    @Override
    public WebIndicator getWebIndicator() {
        return indicator;
    }
}
