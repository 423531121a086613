/*
 * Maps a requested name to a container: only "lua" yields LuaGrammar.create(parent), every other
 * name gets null, and each request is logged first.
 */
package com.android.aluaide.ui.base;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.aluaide.ui.fragment.manual.LuaGrammar;

import java.util.Collections;
import java.util.Set;

import io.noties.prism4j.GrammarLocator;
import io.noties.prism4j.Prism4j;

public class LuaPageFactory implements GrammarLocator {
    @Nullable
    @Override
    public Prism4j.Grammar grammar(@NonNull Prism4j parent, @NonNull String file) {
        Prism4j.Grammar container = null;
        Log.d("fa2", file);
        if ("lua".equals(file)) {
            container = LuaGrammar.create(parent);
        }
        return container;
    }

    @NonNull
    @Override
    public Set<String> languages() {
        return Collections.singleton("lua");
    }
}
