/*
 * How a page's web view treats a link to another app (view.json openOtherPageWays).
 */
package com.android.aluaide.core.webcore;

public final class WebOpenConfig {
    public enum OpenWay {ASK, ALLOW, DENY}

    private WebOpenConfig() {
    }
}
