/*
 * Holds one decoding error: a level, a message and optional context, raw bytes and byte offset.
 * The shorter constructors fill the missing parts with null and -1. toString renders the entry as
 * one line and prints context and offset only when they are present.
 */
package com.rendatix.error;

import java.io.Serializable;

/**
 * 一条结构化解码错误。字段尽量保持扁平，方便序列化/排查：
 * <ul>
 *   <li>{@link #level} — 错误分级，{@link ErrorLevel}；</li>
 *   <li>{@link #message} — 人类可读描述；</li>
 *   <li>{@link #context} — 解析位置，便于批量定位；</li>
 *   <li>{@link #rawBytes} — 触发错误的字节切片（可空）；</li>
 *   <li>{@link #offset} — 错误发生的字节偏移（未知用 -1）。</li>
 * </ul>
 *
 * 注意：以上字段均为 public。
 */
public class DecodeError implements Serializable {

    /**
     * A fixed serialization version keeps serialized entries readable while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /** 错误分级。 */
    public ErrorLevel level;

    /** 人类可读消息。 */
    public String message;

    /** 解析上下文（可 null）。 */
    public String context;

    /** 触发错误时的字节切片（可 null）。 */
    public byte[] rawBytes;

    /** 错误起始字节偏移；未知则 -1。 */
    public int offset;

    public DecodeError(ErrorLevel level, String message, String context, byte[] rawBytes, int offset) {
        this.level = level;
        this.message = message;
        this.context = context;
        this.rawBytes = rawBytes;
        this.offset = offset;
    }

    public DecodeError(ErrorLevel level, String message, String context) {
        // -1 marks an unknown offset; toString prints the offset only when it is 0 or more.
        this(level, message, context, null, -1);
    }

    public DecodeError(ErrorLevel level, String message) {
        this(level, message, null, null, -1);
    }

    /** 适合日志或 UI 展示的一行摘要。 */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(level).append("] ").append(message);
        // Null and empty context are both left out of the line.
        if (context != null && !context.isEmpty()) {
            sb.append(" (").append(context).append(')');
        }
        if (offset >= 0) {
            // E.g. offset 256 appends " @0x100", giving "[ERROR] bad chunk (ctx) @0x100".
            sb.append(" @0x").append(Integer.toHexString(offset));
        }
        return sb.toString();
    }
}
