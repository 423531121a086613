/*
 * Maps a requested name to a container: only "lua" yields LuaGrammar.create(parent), every other
 * name gets null, and each request is logged first.
 */
package com.android.aluaide.ui.base;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.aluaide.ui.fragment.manual.LuaGrammar;

import f.a.a.d;
import f.a.a.f_2;

public class LuaPageFactory implements d {
    @Nullable
    @Override
    public f_2.a a(@NonNull f_2 parent, @NonNull String file) {
        f_2.a container = null;
        Log.d("fa2", file);
        if ("lua".equals(file)) {
            container = LuaGrammar.create(parent);
        }
        return container;
    }
}
