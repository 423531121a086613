/*
 * The loading bar of a page's web view.
 */
package com.android.aluaide.core.webcore;

import android.view.View;
import android.widget.ProgressBar;

public class WebIndicator {
    private final ProgressBar bar;

    public WebIndicator(ProgressBar bar) {
        this.bar = bar;
    }

    public void setProgress(int progress) {
        bar.setProgress(progress);
        // Any value of 100 or more hides the bar; below that it shows, so 40 leaves it visible at
        // 40.
        bar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
    }
}
