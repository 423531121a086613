/*
 * The errors Lua code raised, for the editor to read (level 1 is a runtime error).
 */
package com.android.aluaide.core;

import java.util.ArrayList;

/**
 * Keeps one instance for the process, holding entries of level and message in the order they were
 * added. add, getErrors and clear all lock that instance, so callers on different threads see
 * whole changes. getErrors hands back a copy that later adds and clears leave unchanged.
 */
public final class LuaErrorLog {
    public static final class Entry {
        public final int level;
        public final CharSequence message;

        public Entry(int level, CharSequence message) {
            this.level = level;
            this.message = message;
        }
    }

    private static final LuaErrorLog INSTANCE = new LuaErrorLog();
    /**
     * Grows with every add until clear is called.
     */
    private final ArrayList<Entry> errors = new ArrayList<>();

    public static LuaErrorLog getInstance() {
        return INSTANCE;
    }

    public synchronized void add(int level, CharSequence message) {
        errors.add(new Entry(level, message));
    }

    public synchronized ArrayList<Entry> getErrors() {
        return new ArrayList<>(errors);
    }

    public synchronized void clear() {
        errors.clear();
    }
}
