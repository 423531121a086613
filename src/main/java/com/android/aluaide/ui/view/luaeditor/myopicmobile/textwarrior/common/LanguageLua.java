/*
 * The Lua language of the code editor: extra names it completes, such as the API classes, and
 * base packages (a table name like "activity" with its member names as activity.member).
 */
package com.android.aluaide.ui.view.luaeditor.myopicmobile.textwarrior.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanguageLua extends Language {
    private static final LanguageLua INSTANCE = new LanguageLua();
    private String[] names = new String[0];

    public static LanguageLua getInstance() {
        return INSTANCE;
    }

    public static synchronized void addBasePackage(String name, String[] members) {
        List<String> all = new ArrayList<>(Arrays.asList(INSTANCE.names));
        all.add(name);
        for (String member : members) all.add(name + "." + member);
        INSTANCE.names = all.toArray(new String[0]);
    }

    @Override
    public synchronized String[] getNames() {
        return names;
    }

    public synchronized void setNames(String[] names) {
        this.names = names;
    }
}
