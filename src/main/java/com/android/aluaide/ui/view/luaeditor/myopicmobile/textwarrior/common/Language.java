/*
 * A language of the code editor: the names it completes besides its own words.
 */
package com.android.aluaide.ui.view.luaeditor.myopicmobile.textwarrior.common;

public class Language {
    public String[] getNames() {
        return new String[0];
    }
}
