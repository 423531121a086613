/*
 * Light Lua editor color scheme that starts from the sora editor library's SchemeGitHub palette
 * and overrides numbered color slots with setColor in its constructor; any slot not set here keeps
 * the parent's color.
 */
package com.android.luaeditor;

import io.github.rosemoe.sora.widget.schemes.SchemeGitHub;

public class LuaColorScheme extends SchemeGitHub {
    public LuaColorScheme() {
        setColor(4, 0xFFFAFAFB);
        setColor(5, 0xFF383A43);

        setColor(21, 0xFF4078F3);
        setColor(22, 0xFFA0A1A8);
        setColor(23, 0xFF383A43);
        setColor(24, 0xFF50A150);
        setColor(25, 0xFFE4564A);
        setColor(26, 0xFF383A43);
        setColor(27, 0xFF4078F3);
        setColor(29, 0xFFFFE590);
        setColor(30, 0xFF383A43);
        setColor(19, 0xFFFFFFFF);
        setColor(20, 0xFFE1E4E9);
        setColor(41, 0xFFE8F0FF);

        setColor(42, 0xFF383A43);
        setColor(43, 0xFF9D9DA0);
        setColor(44, 0xFFEAF1FC);

        setColor(45, 0xFF383A43);
        setColor(9, 0xFFF2F2F3);
        setColor(6, 0xFFD6E4F8);
        setColor(2, 0xFF9D9DA0);

        // Ids 100 to 102 are set in the dark scheme too, so both themes define them.
        setColor(100, 0xFF986802);
        setColor(101, 0xFF0184BD);
        setColor(102, 0xFF4078F3);
    }
}
