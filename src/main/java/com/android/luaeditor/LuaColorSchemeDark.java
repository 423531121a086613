/*
 * Dark counterpart of LuaColorScheme that starts from the SchemeDarcula palette and overrides the
 * same numbered slots with dark colors, leaving every other slot to the parent.
 */
package com.android.luaeditor;

import io.github.rosemoe.sora.widget.schemes.SchemeDarcula;

public class LuaColorSchemeDark extends SchemeDarcula {
    public LuaColorSchemeDark() {
        // Slot ids must match the light scheme's, or a slot set in only one theme falls back to
        // the parent in the other.
        setColor(4, 0xFF303030);
        setColor(5, 0xFFD8DEEA);

        setColor(21, 0xFF81A1C2);
        setColor(22, 0xFF616E89);
        setColor(23, 0xFF81A1C2);
        setColor(24, 0xFFA3BE8D);
        setColor(25, 0xFFD8DEEA);
        setColor(26, 0xFFD8DEEA);
        setColor(27, 0xFF88C0D1);
        setColor(29, 0xFF5E81AD);
        setColor(30, 0xFFECEFF5);
        setColor(19, 0xFF3B4253);
        setColor(20, 0xFF434C5F);
        setColor(41, 0xFF4C566B);

        setColor(42, 0xFFD8DEEA);
        setColor(43, 0xFF616E89);
        setColor(44, 0xFF434C5F);

        setColor(45, 0xFFD8DEEA);
        setColor(9, 0xFF3B4253);
        setColor(6, 0xFF434C5F);
        setColor(2, 0xFF4C566B);

        setColor(100, 0xFFD08771);
        setColor(101, 0xFF88C0D1);
        setColor(102, 0xFF88C0D1);
    }

}
