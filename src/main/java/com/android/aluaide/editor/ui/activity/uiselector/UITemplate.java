/*
 * Describes one selectable UI template: its display name, the folder name resolved under the
 * template library, and a drawable resource id for its preview. UISelectorActivity fills it in and
 * TemplateAdapter binds it.
 */
package com.android.aluaide.editor.ui.activity.uiselector;

import androidx.annotation.Keep;

@Keep
public class UITemplate {

    private String mName;
    private String mDir;
    /**
     * A drawable resource id, 0 if never set.
     */
    private int mPreViewImageResources;

    public String getDir() {
        return mDir;
    }

    public String getName() {
        return mName;
    }

    public int getPreViewImageResources() {
        return mPreViewImageResources;
    }

    public void setDir(String mDir) {
        this.mDir = mDir;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setPreViewImageResources(int mPreViewImageResources) {
        this.mPreViewImageResources = mPreViewImageResources;
    }
}
