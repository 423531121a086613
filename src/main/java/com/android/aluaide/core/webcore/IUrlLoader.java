/*
 * Loads addresses into a page's web view.
 */
package com.android.aluaide.core.webcore;

public interface IUrlLoader {
    void loadUrl(String url);

    void reload();
}
