/*
 * Package-private set of hooks that mirror WebView client callbacks for requests, SSL errors, page
 * start and finish, titles, resource loads and URL loading, so a page can pass those events on.
 */
package com.android.aluaide.core.ui.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.Keep;

@Keep
public interface WebInterface {

    WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request);

    boolean onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error);

    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedTitle(WebView view, String title);

    void onLoadResource(WebView view, String url);

    boolean onUrlLoad(WebView view, String url);

}
