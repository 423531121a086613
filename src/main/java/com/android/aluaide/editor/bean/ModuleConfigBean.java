/*
 * Public-field model of a module description with author, version and named example entries; @Keep
 * preserves names under minification.
 */
package com.android.aluaide.editor.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ModuleConfigBean {

    @Keep
    public static class ExampleListBean {
        public String name, content;

    }

    public String name, displayName, description, author;
    /**
     * Boxed, so it stays null when never assigned.
     */
    public Double version;
    public List<ExampleListBean> exampleList;

}
