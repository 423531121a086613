/*
 * The web settings a page applies from its view.json.
 */
package com.android.aluaide.core.webcore;

import android.webkit.WebSettings;

import com.android.aluaide.core.config.ViewConfig;

public class WebCoreSettings {
    private static final String PC_USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";

    public void apply(WebSettings settings, ViewConfig.WebViewBean config) {
        settings.setJavaScriptEnabled(config.isJavaScriptEnabled());
        // DOM storage is turned on for every page, whatever view.json says.
        settings.setDomStorageEnabled(true);
        // PC mode wins over any configured user agent; a null or empty result leaves the web
        // view's own user agent untouched.
        String userAgent = config.isPcMode() ? PC_USER_AGENT : config.getUserAgent();
        if (userAgent != null && !userAgent.isEmpty()) settings.setUserAgentString(userAgent);
    }
}
