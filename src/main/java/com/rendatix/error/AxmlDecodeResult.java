/*
 * Wraps a decoded product together with the list of DecodeError entries gathered while decoding,
 * and a flag telling whether any FATAL entry occurred. Results are made through ok, fatal or the
 * constructor, then extended with add, the only method that raises hasFatal by itself. count,
 * errorsOf and summary all read the same list. Success needs both no fatal flag and a non-null
 * result, so a partial result next to a FATAL entry still counts as a failure.
 */
package com.rendatix.error;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 统一的解码结果包装：携带解析产物 + 容错错误链。
 *
 * <ul>
 *   <li>{@link #isSuccess()} — 无 FATAL 且结果非空即成功；</li>
 *   <li>{@link #errors} — 整个解码过程收集到的结构化错误链；</li>
 *   <li>{@link #result} — 解析产物；</li>
 *   <li>{@link #summary()} — 一行摘要，便于日志。</li>
 * </ul>
 *
 * @param <T> 解析产物类型
 */
public class AxmlDecodeResult<T> {

    /** 解析产物；解析彻底无法继续时可能为 null。 */
    public T result;

    /** 收集到的错误链（clean-parse 时为空列表）。 */
    public List<DecodeError> errors = new ArrayList<>();

    /** 是否出现 FATAL 级别错误（决定 {@link #isSuccess()}）。 */
    public boolean hasFatal;

    public AxmlDecodeResult(T result, List<DecodeError> errors, boolean hasFatal) {
        this.result = result;
        // A null list is replaced by a fresh one so add, count and summary can iterate without
        // null checks; a non-null list is kept as given, so the caller and this result share it.
        this.errors = (errors == null) ? new ArrayList<DecodeError>() : errors;
        this.hasFatal = hasFatal;
    }

    /** Clean parse — 无错误、有结果。 */
    public static <T> AxmlDecodeResult<T> ok(T result) {
        return new AxmlDecodeResult<T>(result, new ArrayList<DecodeError>(), false);
    }

    /** 解析彻底失败 — 单条 FATAL、无结果。 */
    public static <T> AxmlDecodeResult<T> fatal(String message) {
        List<DecodeError> errs = new ArrayList<DecodeError>();
        errs.add(new DecodeError(ErrorLevel.FATAL, message));
        return new AxmlDecodeResult<T>(null, errs, true);
    }

    /** 是否“实质成功”：无 FATAL 且 {@link #result} 非 null。 */
    public boolean isSuccess() {
        // E.g. a non-null result with one ERROR entry is a success; a null result with no errors
        // is not.
        return !hasFatal && result != null;
    }

    /** @return 某级别错误数量 */
    public int count(ErrorLevel level) {
        int n = 0;
        for (DecodeError e : errors) {
            if (e.level == level) {
                n++;
            }
        }
        return n;
    }

    /** @return 仅返回某级别的错误列表 */
    public List<DecodeError> errorsOf(ErrorLevel level) {
        List<DecodeError> out = new ArrayList<DecodeError>();
        for (DecodeError e : errors) {
            if (e.level == level) {
                out.add(e);
            }
        }
        // The view wraps a new list, so errors added later do not show up in it, and callers
        // cannot change it.
        return Collections.unmodifiableList(out);
    }

    /** 新增一条错误。 */
    public void add(ErrorLevel level, String message, String context) {
        errors.add(new DecodeError(level, message, context));
        // The flag is sticky: no method here ever clears it.
        if (level == ErrorLevel.FATAL) {
            hasFatal = true;
        }
    }

    /** 单行摘要，便于日志输出。 */
    public String summary() {
        int fatal = count(ErrorLevel.FATAL);
        int err = count(ErrorLevel.ERROR);
        int warn = count(ErrorLevel.WARN);
        // The status word follows hasFatal, not the FATAL count, e.g. "OK errors=3 (WARN=2,
        // ERROR=1, FATAL=0)".
        return (hasFatal ? "FAILED" : "OK")
                + " errors=" + errors.size()
                + " (WARN=" + warn + ", ERROR=" + err + ", FATAL=" + fatal + ")";
    }
}
