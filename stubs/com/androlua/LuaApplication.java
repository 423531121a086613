/*
 * Stand-in for AndroLua's application class (the native Lua runtime is not served): the process
 * singleton, persistent shared data, and the folders the runtime keeps its Lua files in.
 */
package com.androlua;

import android.app.Application;
import android.content.SharedPreferences;

import java.io.File;

public class LuaApplication extends Application {
    private static LuaApplication instance;
    private SharedPreferences sharedData;

    public static LuaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sharedData = getSharedPreferences("lua_shared_data", MODE_PRIVATE);
    }

    /** Keeps a value across restarts; ints, longs, floats and booleans keep their type. */
    public void setSharedData(String key, Object value) {
        SharedPreferences.Editor editor = sharedData.edit();
        if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else if (value == null) editor.remove(key);
        else editor.putString(key, value.toString());
        editor.apply();
    }

    public Object getSharedData(String key, Object defaultValue) {
        Object value = sharedData.getAll().get(key);
        return value != null ? value : defaultValue;
    }

    /** The folder of the runtime's own Lua files (the APK's lua/ entries are unpacked here). */
    public String getMdDir() {
        return dir("lua");
    }

    /** The folder of the runtime's unpacked assets. */
    public String getFusionDir() {
        return dir("fusion");
    }

    private String dir(String name) {
        File dir = new File(getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
