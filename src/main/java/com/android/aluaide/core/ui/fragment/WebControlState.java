/*
 * Mutable holder for a position, an enabled flag and a list of WebControlBean items. The setters
 * store references as given, so the list is shared with the caller and stays null until
 * setControls is called.
 */
package com.android.aluaide.core.ui.fragment;

import com.android.aluaide.core.config.WebControlBean;

import java.util.List;

public class WebControlState {
    private int position;
    private boolean enabled;
    private List<WebControlBean> controls;

    public int getPosition() {
        return position;
    }

    public List<WebControlBean> getControls() {
        return controls;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setControls(List<WebControlBean> controls) {
        this.controls = controls;
    }
}
