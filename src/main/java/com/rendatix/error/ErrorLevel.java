package com.rendatix.error;

/**
 * 结构化错误链中错误条目的严重级别。
 *
 * <ul>
 *   <li>{@link #WARN} — 可疑但未中断解析。</li>
 *   <li>{@link #ERROR} — 局部损坏但解析器仍继续推进。</li>
 *   <li>{@link #FATAL} — 后续数据无法继续解析。</li>
 * </ul>
 */
public enum ErrorLevel {
    /** 轻微问题；解析继续 */
    WARN,

    /** 局部损坏；解析仍推进但部分数据被跳过 */
    ERROR,

    /** 严重问题；无法继续解析 */
    FATAL
}
