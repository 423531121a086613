/*
 * Little-endian byte helpers shared by the parsing and building code. Static readers pull unsigned
 * and signed values out of a byte array at a given offset, static putters append to a
 * ByteArrayOutputStream, and Writer chains the same putters into one growing buffer. The readers
 * do no bounds checks of their own, so callers test offsets first with inRange.
 */
package com.rendatix.util;

import java.io.ByteArrayOutputStream;

/**
 * 字节序与缓冲区基础工具。
 *
 * <p>解析侧提供多字节读取（边界由调用方检查，可借助 {@link #inRange}），
 * 写序侧提供基于字节数组流的多字节追加。所有多字节值均为<b>小端序</b>。
 */
public final class Bin {

    private Bin() {
    }

    /** 读取 1 字节无符号值。调用方负责边界检查。 */
    public static int u8(byte[] b, int off) {
        return b[off] & 0xFF;
    }

    /** 读取 2 字节无符号小端值。调用方负责边界检查。 */
    public static int u16(byte[] b, int off) {
        // Each byte is masked with 0xFF before shifting so that sign extension of a negative byte
        // cannot reach the upper bits; bytes 0x34, 0x12 give 0x1234.
        return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8);
    }

    /** 读取 4 字节有符号小端值。调用方负责边界检查。 */
    public static int i32(byte[] b, int off) {
        return (b[off] & 0xFF)
                | ((b[off + 1] & 0xFF) << 8)
                | ((b[off + 2] & 0xFF) << 16)
                | ((b[off + 3] & 0xFF) << 24);
    }

    /** 读取 4 字节无符号小端值（返回 long）。 */
    public static long u32(byte[] b, int off) {
        // Widening to long and masking recovers the unsigned value, so bytes FF FF FF FF give
        // 4294967295 rather than -1.
        return i32(b, off) & 0xFFFFFFFFL;
    }

    /** 范围检查：确认 {@code [off, off+len)} 落在 {@code b} 内。 */
    public static boolean inRange(byte[] b, int off, int len) {
        return off >= 0 && len >= 0 && len <= b.length - off;
    }

    /** 追加 1 字节无符号。 */
    public static void putU8(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
    }

    /** 追加 2 字节无符号小端。 */
    public static void putU16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write((v >>> 8) & 0xFF);
    }

    /** 追加 4 字节有符号小端。 */
    public static void putI32(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write((v >>> 8) & 0xFF);
        out.write((v >>> 16) & 0xFF);
        out.write((v >>> 24) & 0xFF);
    }

    /** 读取一段以 UTF-16 双零终止（或达 {@code maxChars}）的字符串。 */
    public static String utf16z(byte[] b, int off, int maxChars) {
        StringBuilder sb = new StringBuilder(Math.min(maxChars, 64));
        // The second condition stops before any unit whose high byte would lie past the array end,
        // so an unterminated string is cut short instead of throwing.
        for (int i = 0; i < maxChars && off + i * 2 + 1 < b.length; i++) {
            int c = u16(b, off + i * 2);
            if (c == 0) {
                break;
            }
            sb.append((char) c);
        }
        return sb.toString();
    }

    /** 把 {@code int} 格式化为小写十六进制并补零到指定宽度。 */
    public static String hex(int v, int digits) {
        String s = Integer.toHexString(v);
        while (s.length() < digits) {
            // Padding only lengthens the text: a negative value already yields eight digits, and a
            // value wider than digits comes back unshortened.
            s = "0" + s;
        }
        return s;
    }

    /** 向上对齐到 4 字节边界。 */
    public static int align4(int v) {
        // Adding 3 and then clearing the low two bits rounds up, so 5 becomes 8 while 8 stays 8.
        return (v + 3) & ~3;
    }

    // ====================== 写序 Writer ======================

    /** 链式小端写序，基于 {@link ByteArrayOutputStream}。 */
    public static final class Writer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public Writer u8(int v) {
            putU8(out, v);
            return this;
        }

        public Writer u16(int v) {
            putU16(out, v);
            return this;
        }

        public Writer i32(int v) {
            putI32(out, v);
            return this;
        }

        public Writer bytes(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }

        public Writer bytes(byte[] b, int off, int len) {
            out.write(b, off, len);
            return this;
        }

        public int size() {
            return out.size();
        }

        /** 以 0x00 填充到下一个 4 字节边界。 */
        public Writer pad4() {
            // Alignment counts the bytes written so far, so it is relative to the start of this
            // Writer's buffer.
            while ((out.size() & 3) != 0) {
                out.write(0);
            }
            return this;
        }

        public byte[] toByteArray() {
            return out.toByteArray();
        }
    }
}
