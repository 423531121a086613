/*
 * Stand-in for AndroLua's RecyclerView adapter for Lua pages: each callback is a Lua function of
 * the table it is made with (getItemCount, onCreateViewHolder, onBindViewHolder).
 */
package com.androlua;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;

public class LuaRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LuaTable callbacks;

    public LuaRecyclerAdapter(LuaTable callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public int getItemCount() {
        return callbacks.get("getItemCount").call().toint();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LuaValue view = callbacks.get("onCreateViewHolder")
                .call(CoerceJavaToLua.coerce(parent), LuaValue.valueOf(viewType));
        return new RecyclerView.ViewHolder((View) CoerceLuaToJava.coerce(view, View.class)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        callbacks.get("onBindViewHolder").call(CoerceJavaToLua.coerce(holder), LuaValue.valueOf(position));
    }
}
