/*
 * Converts between typed resource values and attribute text in both directions. format switches on
 * a dataType code and renders data as a reference, color, number, dimension or fraction string,
 * turning IDs into names when a ResourceTable is given. parse runs the other way: it tries each
 * text form in a fixed order and returns the first match as a TypedValue, or else the caller's
 * fallback. Dimensions and fractions pass through a packed complex encoding that makeComplex
 * builds and complexToFloat reads.
 */
package com.rendatix.util;

import com.rendatix.arsc.ResourceTable;

import java.util.Locale;

/**
 * 资源值的双向工具：<b>格式化</b>（值 → 人类可读文本）与<b>解析</b>（文本 → {@link TypedValue}）。
 *
 * <p>格式化把 {@code Res_value} 还原为 XML 属性值；解析把 XML 属性文本还原为类型与数据。
 * 支持的类型涵盖引用、颜色、整数/浮点、复杂单位值（dimension/fraction）以及字符串与布尔等。
 */
public final class ValueFormat {

    // 复杂单位值中单位所占的低 4 位。
    private static final int COMPLEX_UNIT_MASK = 0xF;

    /**
     * Multipliers are picked by the two radix bits (bits 4–5) of a complex value; makeComplex
     * always uses entry 0, 0.00390625.
     */
    private static final float[] RADIX_MULTS = {
            0.00390625f, 3.0517578e-05f, 1.1920929e-07f, 4.656613e-10f
    };
    /**
     * The position in this array is the unit code stored in the low 4 bits, so "px" is 0 and "dp"
     * is 1.
     */
    private static final String[] DIMENSION_UNITS = {"px", "dp", "sp", "pt", "in", "mm"};
    private static final String[] FRACTION_UNITS = {"%", "%p"};

    private ValueFormat() {
    }

    // ====================== 格式化 ======================

    /**
     * 把资源值格式化为人类可读文本。
     *
     * @param type        值 dataType（0x00..0x1f）
     * @param data        值 data（按 type 解释）
     * @param stringValue type=3（STRING）时的实际文本；其它类型可传 null
     * @param table       资源表，用于把资源 ID 解析为名称；可为 null
     */
    public static String format(int type, int data, String stringValue, ResourceTable table) {
        switch (type) {
            case 0: // null / empty
                // Type 0 tells the two special values apart by data: nonzero renders as "@empty"
                // and zero as "@null".
                return data != 0 ? "@empty" : "@null";
            case 1: // 引用
            case 7: {
                if (data == 0) {
                    return "@null";
                }
                String name = table == null ? null : table.resolveResourceId(data);
                // Without a table, or when the ID is unknown, the raw ID is shown in hex, for
                // example "@0x1234".
                return name != null ? name : ("@0x" + Integer.toHexString(data));
            }
            case 2: // 属性引用
            case 8: {
                if (table != null) {
                    String name = table.resolveResourceId(data);
                    // An attribute reference reuses the resolved "@..." name with "?" in place of
                    // the leading "@"; a name without "@" falls back to the hex form.
                    if (name != null && name.startsWith("@")) {
                        return "?" + name.substring(1);
                    }
                }
                return "?0x" + Integer.toHexString(data);
            }
            case 3: // 字符串
                return stringValue != null ? stringValue : "";
            case 4: // 浮点
                return trimFloat(Float.intBitsToFloat(data));
            case 5: { // dimension
                int unit = data & COMPLEX_UNIT_MASK;
                // The low 4 bits pick the unit, and codes past the end of DIMENSION_UNITS render
                // as "px".
                return trimFloat(complexToFloat(data))
                        + (unit < DIMENSION_UNITS.length ? DIMENSION_UNITS[unit] : "px");
            }
            case 6: { // fraction
                int unit = data & COMPLEX_UNIT_MASK;
                // The fraction is scaled by 100 for display, and only the lowest unit bit chooses
                // "%" or "%p".
                return trimFloat(complexToFloat(data) * 100.0f) + FRACTION_UNITS[unit & 1];
            }
            case 17: // 十六进制整数
                return "0x" + Integer.toHexString(data);
            case 18: // 布尔
                return data != 0 ? "true" : "false";
            case 28: // 颜色
                // The data is always expanded ARGB; the type says how it was written: 28 #aarrggbb,
                // 29 #rrggbb, 30 #argb and 31 #rgb (one digit per channel, the high nibble).
                return String.format(Locale.US, "#%08x", data);
            case 29:
                return String.format(Locale.US, "#%06x", data & 0xFFFFFF);
            case 30:
                return String.format(Locale.US, "#%x%x%x%x", (data >>> 28) & 0xF, (data >> 20) & 0xF, (data >> 12) & 0xF, (data >> 4) & 0xF);
            case 31:
                return String.format(Locale.US, "#%x%x%x", (data >> 20) & 0xF, (data >> 12) & 0xF, (data >> 4) & 0xF);
            default:
                // Any other type, type 16 included, prints data as a signed decimal integer.
                return Integer.toString(data);
        }
    }

    // ====================== 解析 ======================

    /** 解析后的类型化值。{@code string} 仅在 type==3（字符串）时有效。 */
    public static final class TypedValue {
        public int type;
        public int data;
        public String string;
        /**
         * resId repeats data for resolved references and stays 0 otherwise.
         */
        public int resId;

        public TypedValue(int type, int data) {
            this.type = type;
            this.data = data;
        }

        public TypedValue(int type, int data, String string, int resId) {
            this.type = type;
            this.data = data;
            this.string = string;
            this.resId = resId;
        }
    }

    /**
     * 把 XML 属性文本解析为类型化值。
     *
     * <p>识别顺序：空串 / {@code @null} / {@code @empty} 特殊值、{@code @...} / {@code ?...} 资源引用、
     * {@code true}/{@code false} 布尔、{@code #...} 颜色、{@code 0x...} 十六进制、尾缀单位的
     * dimension、{@code %}/{@code %p} 的 fraction、整数、浮点、其它回落为字符串。
     *
     * @param text         原始文本
     * @param table        资源表，用于把资源名解析为资源 ID；可为 null
     * @param fallbackType 文本为空或引用无法解析时使用的类型
     * @param fallbackData 与 fallbackType 对应的数据；回落为字符串且 fallbackType 为 3 时用作字符串池序号
     */
    public static TypedValue parse(String text, ResourceTable table,
                                   int fallbackType, int fallbackData) {
        String s = text == null ? "" : text.trim();
        if (s.isEmpty()) {
            // Blank or whitespace-only text returns the caller's fallback type and data unchanged.
            return new TypedValue(fallbackType, fallbackData);
        }
        if ("@null".equals(s) || "@empty".equals(s)) {
            return new TypedValue(0, "@empty".equals(s) ? 1 : 0);
        }
        if (s.charAt(0) == '@') {
            // An "@" reference that cannot be resolved returns the fallback at once, without
            // trying any other form.
            int id = resolveRef(s.substring(1), table);
            return id != 0 ? new TypedValue(1, id, null, id)
                    : new TypedValue(fallbackType, fallbackData);
        }
        // Unlike "@", an unresolved "?" reference falls through to the remaining checks and, since
        // it matches none of them, ends as type 3.
        if (s.charAt(0) == '?') {
            // ?attr/name 等属性引用：若能解析为资源 ID 则使用，否则按其它格式继续识别
            int id = resolveRef(s.substring(1), table);
            if (id != 0) {
                return new TypedValue(2, id, null, id);
            }
        }
        if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
            return new TypedValue(18, "true".equalsIgnoreCase(s) ? 1 : 0);
        }
        // "#" text that is not a valid color falls through; "#12345", for example, has five digits
        // and is tried against the later forms.
        if (s.startsWith("#")) {
            try {
                return new TypedValue(colorType(s), colorToArgb(s));
            } catch (NumberFormatException ignored) {
                // 继续按其它格式尝试
            }
        }
        if (s.length() > 2 && s.charAt(0) == '0' && (s.charAt(1) == 'x' || s.charAt(1) == 'X')) {
            try {
                // Parsing as long and then casting keeps full 32-bit patterns, so "0xFFFFFFFF"
                // becomes -1 instead of failing as an int.
                return new TypedValue(17, (int) Long.parseLong(s.substring(2), 16));
            } catch (NumberFormatException ignored) {
                // 继续
            }
        }
        if (isDimension(s)) {
            try {
                return new TypedValue(5, dimensionToComplex(s));
            } catch (RuntimeException ignored) {
                // 继续
            }
        }
        if (isFraction(s)) {
            try {
                return new TypedValue(6, fractionToComplex(s));
            } catch (RuntimeException ignored) {
                // 继续
            }
        }
        // Integers are tested after dimensions and fractions, so "12" becomes type 16 while "12dp"
        // has already been taken as a dimension.
        if (isInteger(s)) {
            try {
                return new TypedValue(16, Integer.parseInt(s));
            } catch (NumberFormatException ignored) {
                // 继续
            }
        }
        // Floats are the last form tried. Text that matches nothing becomes type 3, whose data is
        // fallbackData only when the fallback is already a string and 0 otherwise, so the caller
        // must supply the string-pool number.
        if (isFloat(s)) {
            try {
                return new TypedValue(4, Float.floatToIntBits(Float.parseFloat(s)));
            } catch (NumberFormatException ignored) {
                // 继续
            }
        }
        // 文本
        return new TypedValue(3, fallbackType == 3 ? fallbackData : 0, s, 0);
    }

    private static int resolveRef(String body, ResourceTable table) {
        // Without a table every reference yields 0, a literal "0x..." ID included.
        if (body == null || body.isEmpty() || table == null) {
            return 0;
        }
        try {
            if (body.startsWith("0x") || body.startsWith("0X")) {
                return (int) Long.parseLong(body.substring(2), 16);
            }
            if (body.startsWith("+")) {
                // A leading "+" is dropped before the name lookup, so "+id/name" resolves like
                // "id/name".
                return table.resolveNameToId(body.substring(1));
            }
            return table.resolveNameToId(body);
        } catch (RuntimeException ignored) {
            // A lookup that throws counts as unresolved and returns 0.
            return 0;
        }
    }

    // ====================== 数值/单位转换 ======================

    /** The colour type that matches how s is written: 28 #aarrggbb, 29 #rrggbb, 30 #argb, 31 #rgb. */
    public static int colorType(String s) {
        int n = s.length() - (s.startsWith("##") ? 2 : 1);
        return n == 8 ? 28 : n == 6 ? 29 : n == 4 ? 30 : 31;
    }

    /** {@code #rgb / #argb / #rrggbb / #aarrggbb} → 32 位 ARGB。 */
    public static int colorToArgb(String s) {
        String h = s.substring(1);
        // The first "#" is removed above, and a second one is stripped too, so "##ff0000" parses
        // like "#ff0000".
        if (h.startsWith("#")) {
            h = h.substring(1);
        }
        long v;
        if (h.length() == 3) {
            int r = Integer.parseInt(h.substring(0, 1), 16);
            int g = Integer.parseInt(h.substring(1, 2), 16);
            int b = Integer.parseInt(h.substring(2, 3), 16);
            // The short forms repeat each digit by multiplying by 0x11: "#f80" gives 0xFF, 0x88
            // and 0x00 with opaque alpha, which is 0xFFFF8800.
            v = 0xFF000000L | (r * 0x11L << 16) | (g * 0x11L << 8) | (b * 0x11L);
        } else if (h.length() == 4) {
            int a = Integer.parseInt(h.substring(0, 1), 16);
            int r = Integer.parseInt(h.substring(1, 2), 16);
            int g = Integer.parseInt(h.substring(2, 3), 16);
            int b = Integer.parseInt(h.substring(3, 4), 16);
            v = (long) (a * 0x11) << 24 | (r * 0x11L << 16) | (g * 0x11L << 8) | (b * 0x11L);
        } else if (h.length() == 6) {
            // Six digits get an alpha of 0xFF added; eight digits keep their own alpha, and the
            // long result is cast to an int that may be negative.
            v = 0xFF000000L | Long.parseLong(h, 16);
        } else if (h.length() == 8) {
            v = Long.parseLong(h, 16);
        } else {
            throw new NumberFormatException("颜色长度非法: " + s);
        }
        return (int) v;
    }

    /** 形如 {@code 12.5dp} / {@code 16sp} / {@code 3in} 的 dimension。 */
    public static boolean isDimension(String s) {
        // The unit list accepts "dip" as well, which dimensionToComplex maps to the dp code.
        return s.matches("[-+]?[0-9]*\\.?[0-9]+(px|dp|dip|sp|pt|in|mm)$");
    }

    /** 形如 {@code 50%} / {@code 50%p} 的 fraction。 */
    public static boolean isFraction(String s) {
        return s.matches("[-+]?[0-9]*\\.?[0-9]+%p?$");
    }

    public static boolean isInteger(String s) {
        return s.matches("[-+]?[0-9]+");
    }

    public static boolean isFloat(String s) {
        return s.matches("[-+]?[0-9]*\\.[0-9]+([eE][-+]?[0-9]+)?");
    }

    /** 文本 dimension → 复杂单位值。 */
    public static int dimensionToComplex(String s) {
        int unit = 0;
        for (int i = 0; i < DIMENSION_UNITS.length; i++) {
            String u = DIMENSION_UNITS[i];
            // Units are checked in array order, and "dip" is tested under the "dp" entry and
            // strips three characters instead of two, so "12dip" gives unit 1 and value 12.
            if (s.endsWith(u) || (u.equals("dp") && s.endsWith("dip"))) {
                unit = i;
                s = s.substring(0, s.length() - (u.equals("dp") && s.endsWith("dip") ? 3 : u.length()));
                break;
            }
        }
        return makeComplex(Float.parseFloat(s), unit);
    }

    /** 文本 fraction → 复杂单位值。 */
    public static int fractionToComplex(String s) {
        int unit = s.endsWith("%p") ? 1 : 0;
        // The number is divided by 100 before packing, so "50%p" gives 0.5 with unit 1.
        return makeComplex(Float.parseFloat(s.substring(0, s.length() - (unit == 1 ? 2 : 1))) / 100.0f, unit);
    }

    /**
     * 把浮点 + 单位编排为复杂单位值: the value as fixed point with 23 fraction bits, then the radix
     * that keeps the most precision in the 24-bit mantissa (23p0 for whole numbers, else 0p23,
     * 8p15 or 16p7). For 16dp the result is (16 << 8) | 1 = 0x1001.
     */
    private static int makeComplex(float value, int unit) {
        boolean negative = value < 0;
        long bits = (long) (Math.abs(value) * (1 << 23) + 0.5f);
        int radix;
        int shift;
        if ((bits & 0x7FFFFFL) == 0) {
            radix = 0;
            shift = 23;
        } else if ((bits & ~0x7FFFFFL) == 0) {
            radix = 3;
            shift = 0;
        } else if ((bits & ~0x7FFFFFFFL) == 0) {
            radix = 2;
            shift = 8;
        } else if ((bits & ~0x7FFFFFFFFFL) == 0) {
            radix = 1;
            shift = 16;
        } else {
            radix = 0;
            shift = 23;
        }
        int mantissa = (int) ((bits >> shift) & 0xFFFFFF);
        if (negative) {
            mantissa = -mantissa & 0xFFFFFF;
        }
        return (mantissa << 8) | (radix << 4) | (unit & COMPLEX_UNIT_MASK);
    }

    /** 复杂单位值 → float（供格式化使用）。 */
    public static float complexToFloat(int complex) {
        // The upper 24 bits are kept in place, without a shift down, and multiplied by the
        // multiplier that bits 4–5 select.
        return (complex & 0xFFFFFF00) * RADIX_MULTS[(complex >> 4) & 3];
    }

    /** 浮点去掉无意义末尾零后的文本表示。 */
    public static String trimFloat(float f) {
        if (f == (int) f) {
            // Whole values print with no decimal point, so 16.0f gives "16".
            return Integer.toString((int) f);
        }
        String s = String.format(Locale.US, "%.6f", f);
        // The six fixed decimals lose their trailing zeros and then a bare point, so 1.25f becomes
        // "1.250000" and then "1.25".
        while (s.endsWith("0")) {
            s = s.substring(0, s.length() - 1);
        }
        if (s.endsWith(".")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
