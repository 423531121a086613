/*
 * Contract for a page that hosts a WebView. Lifecycle and key events are forwarded into it. Its
 * URL loader, settings, indicator and ViewPager are exposed, and the web and menu callback hooks
 * are injected through it.
 */
package com.android.aluaide.core.ui.fragment;

import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.viewpager.widget.ViewPager;

import com.android.aluaide.core.webcore.IUrlLoader;
import com.android.aluaide.core.webcore.WebCoreSettings;
import com.android.aluaide.core.webcore.WebIndicator;
import com.android.aluaide.core.webcore.WebOpenConfig;

@Keep
public interface IFusionPage {

    void onResume();

    void onPause();

    void onDestroyView();

    boolean onFragmentKeyDown(int keyCode, KeyEvent event);

    String getUrl();

    IUrlLoader getUrlLoader();

    WebView getWebView();

    void toCleanWebCache();

    WebOpenConfig.OpenWay getOpenOtherPageWays(int position);

    void setWebInterface(WebInterface webInterface);

    void setViewPager(ViewPager viewPager);

    ViewPager getViewPager();

    void setMenuInterface(WebViewMenuSupport.Interface anInterface);

    WebCoreSettings getSettings();

    WebIndicator getWebIndicator();

}
