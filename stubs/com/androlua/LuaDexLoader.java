/*
 * Stand-in for AndroLua's dex loader: the class loader that Lua code loads Java classes through.
 * Without dex files to add, it is the app's own loader.
 */
package com.androlua;

public class LuaDexLoader {
    public ClassLoader getClassLoader() {
        return LuaDexLoader.class.getClassLoader();
    }
}
