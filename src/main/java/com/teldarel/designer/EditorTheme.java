/*
 * Keeps two editable colour schemes for a code editor, light and dark, each holding one ARGB
 * colour per entry of SLOTS. A slot's position in SLOTS is also its position in the default tables
 * and in the light and dark arrays. Its index number is what callers pass in and what keys the
 * saved JSON. toJson writes both schemes and the followSystem flag; fromJson starts from the
 * defaults and overlays whatever it can read, so damaged input never prevents loading.
 */
package com.teldarel.designer;

import java.util.Locale;

import org.json.JSONObject;

/** 代码编辑器配色方案：按槽位索引上色，内置浅/深两套默认色，
 *  可逐项修改、按模式或全部恢复默认。 */
public final class EditorTheme {

    /**
     * Pairs an editor colour index with a group name and a display label.
     */
    public static final class Slot {
        /** 编辑器配色槽位索引 */
        public final int index;
        public final String group;
        public final String label;
        Slot(int index, String group, String label) {
            this.index = index; this.group = group; this.label = label;
        }
    }

    /**
     * This order fixes each colour's position in DEF_LIGHT, DEF_DARK and the per-scheme arrays.
     * Adding or moving a slot needs the same change in both default tables, whose lengths must
     * equal this array's or the arraycopy in reset would fail.
     */
    public static final Slot[] SLOTS = {
            new Slot(4,   "基础", "背景"),
            new Slot(5,   "基础", "普通文本"),
            new Slot(2,   "基础", "行号"),
            new Slot(45,  "基础", "当前行号"),
            new Slot(9,   "编辑区", "当前行底色"),
            new Slot(6,   "编辑区", "选中底色"),
            new Slot(30,  "编辑区", "选中文字"),
            new Slot(21,  "语法", "关键字"),
            new Slot(22,  "语法", "注释"),
            new Slot(23,  "语法", "运算符"),
            new Slot(24,  "语法", "字面量"),
            new Slot(25,  "语法", "变量"),
            new Slot(26,  "语法", "标识符"),
            new Slot(27,  "语法", "函数名"),
            new Slot(41,  "辅助", "匹配括号底色"),
            new Slot(29,  "辅助", "匹配文本底色"),
            new Slot(19,  "补全窗", "背景"),
            new Slot(20,  "补全窗", "边框"),
            new Slot(42,  "补全窗", "主文字"),
            new Slot(43,  "补全窗", "次文字"),
            new Slot(44,  "补全窗", "当前项"),
            new Slot(100, "Lua 词法", "自定义 100"),
            new Slot(101, "Lua 词法", "自定义 101"),
            new Slot(102, "Lua 词法", "自定义 102"),
    };

    // 内置默认浅色，与 SLOTS 一一对应
    private static final int[] DEF_LIGHT = {
            -328965, -13092285, -6447712, -13092285, -855309,
            -2693896, -13092285, -12551949, -6250072, -13092285,
            -11493040, -1812918, -13092285, -12551949, -1511169,
            -6768, -1, -1973015, -13092285, -6447712,
            -1379844, -6789118, -16677699, -12551949,
    };

    // 内置默认深色，与 SLOTS 一一对应
    private static final int[] DEF_DARK = {
            -13619152, -2564374, -11774357, -2564374, -12893613,
            -12366753, -1249291, -8281662, -10391927, -8281662,
            -6046067, -2564374, -2564374, -7814959, -11774357,
            -10583635, -12893613, -12366753, -2564374, -10391927,
            -12366753, -3111055, -7814959, -7814959,
    };

    /**
     * Not read by this class; it is persisted in JSON and left unchanged by reset and resetAll.
     */
    public boolean followSystem = true;
    private final int[] light = new int[SLOTS.length];
    private final int[] dark = new int[SLOTS.length];

    private EditorTheme() {}

    public static EditorTheme defaults() {
        EditorTheme t = new EditorTheme();
        System.arraycopy(DEF_LIGHT, 0, t.light, 0, DEF_LIGHT.length);
        System.arraycopy(DEF_DARK, 0, t.dark, 0, DEF_DARK.length);
        return t;
    }

    private int[] arr(boolean night) { return night ? dark : light; }

    /**
     * An unknown slot index returns opaque black rather than throwing.
     */
    public int color(boolean night, int slot) {
        int i = indexOf(slot);
        return i < 0 ? 0xFF000000 : arr(night)[i];
    }

    /**
     * Writes to an unknown slot are ignored.
     */
    public void setColor(boolean night, int slot, int color) {
        int i = indexOf(slot);
        if (i >= 0) arr(night)[i] = color;
    }

    /** 恢复该明暗模式到内置默认。 */
    public void reset(boolean night) {
        System.arraycopy(night ? DEF_DARK : DEF_LIGHT, 0,
                arr(night), 0, SLOTS.length);
    }

    /** 两套方案一并恢复默认（不改跟随系统开关）。 */
    public void resetAll() {
        System.arraycopy(DEF_LIGHT, 0, light, 0, SLOTS.length);
        System.arraycopy(DEF_DARK, 0, dark, 0, SLOTS.length);
    }

    /** 该方案是否与内置默认完全相同（未改过一个槽）。 */
    public boolean isDefault(boolean night) {
        int[] cur = arr(night);
        int[] def = night ? DEF_DARK : DEF_LIGHT;
        for (int i = 0; i < cur.length; i++) {
            if (cur[i] != def[i]) return false;
        }
        return true;
    }

    /**
     * Scans SLOTS linearly and returns the first match, or -1 when the editor index is not listed.
     */
    private static int indexOf(int slotIndex) {
        for (int i = 0; i < SLOTS.length; i++) {
            if (SLOTS[i].index == slotIndex) return i;
        }
        return -1;
    }

    // 持久化：{"version":1,"followSystem":true,"light":{"4":"#FFFAFAFB",...},"dark":{...}}

    public String toJson() {
        // Any failure while building returns "{}", which fromJson reads back as all defaults with
        // followSystem true.
        try {
            JSONObject o = new JSONObject();
            o.put("version", 1);
            o.put("followSystem", followSystem);
            o.put("light", pack(light));
            o.put("dark", pack(dark));
            return o.toString();
        } catch (Throwable ignored) {
            return "{}";
        }
    }

    private static JSONObject pack(int[] colors) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < SLOTS.length; i++) {
            // Keys are the editor indices as strings and values are 8-digit #AARRGGBB strings, so
            // saved data still maps correctly if SLOTS is reordered.
            o.put(String.valueOf(SLOTS[i].index), hex(colors[i]));
        }
        return o;
    }

    /** 解析失败一律回退内置默认，绝不因存档损坏让编辑器起不来 */
    public static EditorTheme fromJson(String json) {
        EditorTheme t = defaults();
        if (json == null || json.trim().isEmpty()) return t;
        try {
            JSONObject o = new JSONObject(json);
            // A missing flag, or a missing light or dark object, leaves that default in place;
            // version is not checked.
            t.followSystem = o.optBoolean("followSystem", true);
            unpack(o.optJSONObject("light"), t.light);
            unpack(o.optJSONObject("dark"), t.dark);
        } catch (Throwable ignored) {
            // 半截损坏也保留能读出的部分，读不出的停在默认
        }
        return t;
    }

    private static void unpack(JSONObject o, int[] out) {
        if (o == null) return;
        for (int i = 0; i < SLOTS.length; i++) {
            String key = String.valueOf(SLOTS[i].index);
            // Absent keys and unparseable values keep that slot's default, so one bad entry
            // affects nothing else.
            if (!o.has(key)) continue;
            Integer c = parseColor(o.opt(key));
            if (c != null) out[i] = c;
        }
    }

    private static Integer parseColor(Object v) {
        // Accepts raw numbers, #RRGGBB, #AARRGGBB or a decimal string; anything else returns null.
        if (v instanceof Number) return ((Number) v).intValue();
        if (v instanceof String) {
            String s = ((String) v).trim();
            try {
                if (s.startsWith("#")) {
                    String h = s.substring(1);
                    if (h.length() == 6) h = "FF" + h;   // 无 Alpha 按不透明算
                    // Parsing as a long lets 8 hex digits with the top bit set succeed, and the
                    // cast keeps the low 32 bits: "#3366CC" becomes FF3366CC, stored as a negative
                    // int.
                    return (int) Long.parseLong(h, 16);
                }
                return (int) Long.parseLong(s);
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }

    /** #AARRGGBB 大写十六进制（带 Alpha） */
    public static String hex(int argb) {
        // %08X prints an int's two's-complement bits, so negative ARGB values come out as 8 hex
        // digits; 0xFF3366CC gives #FF3366CC.
        return String.format(Locale.US, "#%08X", argb);
    }

    /** 不透明色显示 6 位 #RRGGBB，其余带 Alpha 显示 8 位 */
    public static String hexShort(int argb) {
        // The unsigned shift isolates alpha as 0-255. 0xFF3366CC prints as #3366CC, while
        // 0x803366CC keeps all eight digits.
        return (argb >>> 24) == 0xFF
                ? String.format(Locale.US, "#%06X", argb & 0xFFFFFF)
                : hex(argb);
    }
}
