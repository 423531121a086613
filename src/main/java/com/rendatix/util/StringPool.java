/*
 * Reads and writes the string-pool chunk. parse validates the chunk header and decodes each entry
 * as UTF-8 or UTF-16, chosen by a flag bit. build serializes a list of strings into a new chunk
 * made of a 28-byte header, an offset table and a 4-byte-aligned data area. Builder collects
 * strings with de-duplication and then hands its ordered list to build. A parsed pool keeps the
 * decoded strings, the encoding flag and the chunk's total byte size.
 */
package com.rendatix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * UTF-8 / UTF-16 字符串池的解析（{@link #parse}）、构建（{@link #build}）与增量构造器（{@link Builder}）。
 *
 * <p>编码细节：
 * <ul>
 *   <li>UTF-8 编码：每个字符串前是「字符数」和「字节数」各一个<b>变长长度</b>字段
 *   （最高位置 1 表示需要再读一字节），后接以 0x00 结尾的 UTF-8 字节流。</li>
 *   <li>UTF-16 编码前是双字节字符数（最高位置 1 时再读一个双字节），后接小端 UTF-16 码元 + 双零结尾。</li>
 * </ul>
 */
public final class StringPool implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset UTF16LE = Charset.forName("UTF-16LE");

    private final String[] strings;
    private final boolean utf8;
    /**
     * Holds the size field from the parsed header, which is the chunk's full byte length including
     * its header.
     */
    private final int chunkSize;

    private StringPool(String[] strings, boolean utf8, int chunkSize) {
        this.strings = strings;
        this.utf8 = utf8;
        this.chunkSize = chunkSize;
    }

    public int size() {
        return strings.length;
    }

    public boolean isUtf8() {
        return utf8;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    /** 以 0 为基的序号取串；越界时返回 {@code null}。 */
    public String get(int index) {
        if (index < 0 || index >= strings.length) {
            return null;
        }
        return strings[index];
    }

    /** 返回底层串数组（供构建/导出使用，调用方不应修改）。 */
    public String[] toArray() {
        // The array itself is returned, not a copy, so writes through it change what get and
        // indexOf see.
        return strings;
    }

    /** 按文本线性搜索索引；未命中返回 -1。 */
    public int indexOf(String s) {
        if (s == null) {
            return -1;
        }
        for (int i = 0; i < strings.length; i++) {
            if (s.equals(strings[i])) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------------
    // 解析
    // ---------------------------------------------------------------------

    /**
     * 从给定偏移解析字符串池。{@code off} 指向 ResChunk_header 起始。
     *
     * @throws IOException 任何解析异常都包装为此类
     */
    public static StringPool parse(byte[] data, int off) throws IOException {
        if (!Bin.inRange(data, off, 8)) {
            throw new IOException("字符串池 header 越界: off=" + off);
        }
        int type = Bin.u16(data, off);
        if (type != 0x0001) {
            throw new IOException("字符串池 type 非法: 0x" + Bin.hex(type, 4) + " (期望 0x0001)");
        }
        int headerSize = Bin.u16(data, off + 2);
        int size = Bin.i32(data, off + 4);
        // headerSize must cover the 28 bytes of fields read below, and the whole declared chunk
        // must fit inside data; every later string read is bounded by off + size.
        if (headerSize < 28 || !Bin.inRange(data, off, size) || size < headerSize) {
            throw new IOException("字符串池尺寸非法: headerSize=" + headerSize + ", size=" + size);
        }
        int stringCount = Bin.i32(data, off + 8);
        int styleCount = Bin.i32(data, off + 12);
        int flags = Bin.i32(data, off + 16);
        int stringsStart = Bin.i32(data, off + 20);

        // The 5,000,000 cap keeps stringCount * 4 well inside int range, so the offsets-size check
        // below cannot wrap around.
        if (stringCount < 0 || styleCount < 0 || stringCount > 5_000_000) {
            throw new IOException("字符串池数量非法: stringCount=" + stringCount + ", styleCount=" + styleCount);
        }
        int offsetsSize = stringCount * 4;
        if (offsetsSize > size - headerSize || stringsStart < 0 || stringsStart > size) {
            throw new IOException("字符串池 offsets 区非法: stringCount=" + stringCount
                    + ", stringsStart=" + stringsStart);
        }

        // Bit 0x100 of flags selects UTF-8; otherwise entries are read as UTF-16. Style spans
        // counted by styleCount are never decoded.
        boolean utf8 = (flags & 0x0000_0100) != 0;
        String[] out = new String[stringCount];
        int dataStart = off + stringsStart;
        for (int i = 0; i < stringCount; i++) {
            // Offset-table entries start right after the header and are relative to stringsStart,
            // so entry i lives at dataStart plus the i-th stored offset.
            int strOff = Bin.i32(data, off + headerSize + i * 4);
            int p = dataStart + strOff;
            try {
                out[i] = utf8 ? readUtf8(data, p, off + size) : readUtf16(data, p, off + size);
            } catch (RuntimeException e) {
                // Runtime failures such as an out-of-bounds array read are rewrapped as
                // IOException carrying the failing index, so callers handle a single exception
                // type.
                throw new IOException("字符串池第 " + i + " 项解析失败: " + e.getMessage(), e);
            }
        }
        return new StringPool(out, utf8, size);
    }

    /** UTF-8 串的长度字段为变长：首字节最高位为标志位。 */
    private static String readUtf8(byte[] b, int p, int end) throws IOException {
        if (p < 0 || p >= end) {
            throw new IOException("字符串偏移越界: " + p);
        }
        int charLen = Bin.u8(b, p);
        p++;
        // A first byte with its high bit set makes a two-byte length: 0x81 0x20 gives (0x01 << 8)
        // | 0x20 = 288. The character count is only skipped past, because the byte count alone
        // decides how much is decoded, and the trailing 0x00 is never read.
        if ((charLen & 0x80) != 0) {
            charLen = ((charLen & 0x7F) << 8) | Bin.u8(b, p);
            p++;
        }
        int byteLen = Bin.u8(b, p);
        p++;
        if ((byteLen & 0x80) != 0) {
            byteLen = ((byteLen & 0x7F) << 8) | Bin.u8(b, p);
            p++;
        }
        if (byteLen < 0 || p + byteLen > end) {
            throw new IOException("UTF-8 字符串长度越界: len=" + byteLen + ", p=" + p);
        }
        return new String(b, p, byteLen, UTF8);
    }

    private static String readUtf16(byte[] b, int p, int end) throws IOException {
        if (p < 0 || p + 2 > end) {
            throw new IOException("字符串偏移越界: " + p);
        }
        int len = Bin.u16(b, p);
        p += 2;
        if ((len & 0x8000) != 0) {
            // The long form joins two 16-bit units with the high half first: 0x8001 then 0x0002
            // gives (1 << 16) | 2 = 65538 code units.
            len = ((len & 0x7FFF) << 16) | Bin.u16(b, p);
            p += 2;
        }
        if (len < 0 || p + len * 2 > end) {
            throw new IOException("UTF-16 字符串长度越界: len=" + len + ", p=" + p);
        }
        // len counts 16-bit code units, so len * 2 bytes are decoded and the two-byte terminator
        // after them is left unread.
        return new String(b, p, len * 2, UTF16LE);
    }

    // ---------------------------------------------------------------------
    // 构建
    // ---------------------------------------------------------------------

    /**
     * 由串列表构建一块字符串池字节块（type 0x0001）。
     *
     * @param strings 待写入的串（按序号排列），允许 null（按空串处理）
     * @param utf8    {@code true} 使用 UTF-8；{@code false} 使用 UTF-16
     */
    public static byte[] build(List<String> strings, boolean utf8) {
        int count = strings.size();
        int headerSize = 28;
        int offsetsStart = headerSize;
        // String data begins after the 28-byte header and one 4-byte offset per string; for two
        // strings that is 28 + 8 = 36.
        int dataStart = offsetsStart + count * 4;

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int[] offsets = new int[count];
        for (int i = 0; i < count; i++) {
            String s = strings.get(i) == null ? "" : strings.get(i);
            // Offsets are taken before each write, so they are relative to the start of the data
            // area, which matches how parse adds them to stringsStart.
            offsets[i] = data.size();
            if (utf8) {
                writeUtf8(data, s);
            } else {
                writeUtf16(data, s);
            }
        }
        // 数据区按 4 字节对齐
        while ((data.size() & 3) != 0) {
            data.write(0);
        }
        // With one UTF-8 string "ab", the data is 02 02 61 62 00, five bytes padded to eight, so
        // with dataStart 32 the chunk size is 40.
        int size = dataStart + data.size();

        Bin.Writer w = new Bin.Writer();
        w.u16(0x0001).u16(headerSize).i32(size);   // ResChunk_header
        // styleCount and stylesStart are always written as 0, so a built pool carries no style
        // spans.
        w.i32(count).i32(0).i32(utf8 ? 0x100 : 0); // stringCount, styleCount, flags
        w.i32(dataStart).i32(0);                   // stringsStart, stylesStart
        for (int i = 0; i < count; i++) {
            w.i32(offsets[i]);
        }
        w.bytes(data.toByteArray());
        return w.toByteArray();
    }

    private static void writeUtf8(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(UTF8);
        int charLen = s.length();
        int byteLen = b.length;
        // charLen is the UTF-16 length from String.length(), not the count of code points. Above
        // 0x7F it takes two bytes with the high bit set on the first, so 200 becomes 0x80 0xC8.
        if (charLen > 0x7F) {
            out.write(0x80 | ((charLen >> 8) & 0x7F));
            out.write(charLen & 0xFF);
        } else {
            out.write(charLen);
        }
        if (byteLen > 0x7F) {
            out.write(0x80 | ((byteLen >> 8) & 0x7F));
            out.write(byteLen & 0xFF);
        } else {
            out.write(byteLen);
        }
        out.write(b, 0, b.length);
        out.write(0); // 0x00 终止
    }

    private static void writeUtf16(ByteArrayOutputStream out, String s) {
        int len = s.length();
        if (len > 0x7FFF) {
            // Lengths above 0x7FFF use the two-unit form that readUtf16 decodes: the high 15 bits
            // with 0x8000 set, followed by the low 16 bits.
            Bin.putU16(out, 0x8000 | ((len >> 16) & 0x7FFF));
            Bin.putU16(out, len & 0xFFFF);
        } else {
            Bin.putU16(out, len);
        }
        byte[] b = s.getBytes(UTF16LE);
        out.write(b, 0, b.length);
        Bin.putU16(out, 0); // 双零终止
    }

    // ---------------------------------------------------------------------
    // 构造器
    // ---------------------------------------------------------------------

    /** 增量构造器：{@link #intern(String)} 返回序号并自动去重。 */
    public static final class Builder {
        /**
         * index maps each string to its number for quick lookup, and items holds the same strings
         * in number order; intern updates both together.
         */
        private final Map<String, Integer> index = new LinkedHashMap<>();
        private final List<String> items = new ArrayList<>();
        private final boolean utf8;

        public Builder(boolean utf8) {
            this.utf8 = utf8;
        }

        /** 登记并返回字符串序号（已存在则返回原序号）。null 写为空串。 */
        public int intern(String s) {
            // null and the empty string share one key, so both intern to the same number.
            String key = s == null ? "" : s;
            Integer i = index.get(key);
            if (i != null) {
                return i;
            }
            // Numbers follow insertion order, so the first distinct string gets 0 and the next
            // gets 1, while a repeated string returns its earlier number.
            int idx = items.size();
            items.add(key);
            index.put(key, idx);
            return idx;
        }

        /** 查询字符串已存在时的序号，不存在返回 -1。 */
        public int indexOf(String s) {
            Integer i = index.get(s == null ? "" : s);
            return i == null ? -1 : i;
        }

        public int size() {
            return items.size();
        }

        public List<String> items() {
            return items;
        }

        public byte[] build() {
            return StringPool.build(items, utf8);
        }
    }
}
