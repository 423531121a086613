/*
 * Stand-in for AndroLua's Java view of a Lua table: a map from keys to values, where nested tables
 * are LuaTables too and numbers and strings are Java values.
 */
package com.luajava;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LuaTable<K, V> extends AbstractMap<K, V> {
    private final org.luaj.vm2.LuaTable table;

    public LuaTable(org.luaj.vm2.LuaTable table) {
        this.table = table;
    }

    /** The Java value of a Lua value: tables become LuaTables, numbers Long or Double. */
    public static Object toJava(LuaValue value) {
        if (value.isnil()) return null;
        if (value.istable()) return new LuaTable<Object, Object>((org.luaj.vm2.LuaTable) value);
        if (value.isboolean()) return value.toboolean();
        if (value.isinttype()) return (long) value.toint();
        if (value.isnumber()) return value.todouble();
        if (value.isstring()) return value.tojstring();
        if (value.isuserdata()) return value.touserdata();
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public V get(Object key) {
        return (V) toJava(table.get(key instanceof Number ? LuaValue.valueOf(((Number) key).intValue())
                : LuaValue.valueOf(String.valueOf(key))));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set<Entry<K, V>> entrySet() {
        Map<K, V> entries = new LinkedHashMap<>();
        LuaValue key = LuaValue.NIL;
        while (true) {
            Varargs next = table.next(key);
            key = next.arg1();
            if (key.isnil()) break;
            entries.put((K) toJava(key), (V) toJava(next.arg(2)));
        }
        return entries.entrySet();
    }
}
