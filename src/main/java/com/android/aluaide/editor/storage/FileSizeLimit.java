/*
 * Editor limits and defaults: the theme file extension, the largest image the page editors copy
 * into a project, and the code editor's symbol bar.
 */
package com.android.aluaide.editor.storage;

import com.android.aluaide.R;
import com.androlua.LuaApplication;

public final class FileSizeLimit {
    public static final String EXTENSION = ".json";

    private FileSizeLimit() {
    }

    /** The largest picked image, in bytes, that is copied into a project. */
    public static long maxSize() {
        return 2L * 1024 * 1024;
    }

    /** The symbol bar: first the entry that opens the module examples, then symbols and classes. */
    public static String[] getDefaultSymbols() {
        return new String[]{LuaApplication.getInstance().getString(R.string.title_action),
                "(", ")", "[", "]", "{", "}", "\"", "'", "=", ".", ":", ",", "_", "+", "-", "*", "/",
                "%", "#", "^", "<", ">", "~", "..", "--",
                "android.widget.TextView", "android.widget.Button", "android.widget.LinearLayout"};
    }
}
