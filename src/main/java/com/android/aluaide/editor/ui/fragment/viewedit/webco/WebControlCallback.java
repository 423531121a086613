/*
 * Lets WebControlDialog hand saved edits, list changes and refresh requests back to its host.
 */
package com.android.aluaide.editor.ui.fragment.viewedit.webco;

import com.android.aluaide.core.config.WebControlBean;

public interface WebControlCallback {
    void onControlSaved(WebControlBean control, String domain, String elements, String js);
    void onControlsChanged();

    void onDataChanged();
}
