/*
 * Holds the outcome of one encoding run: the encoded bytes, every diagnostic collected along the
 * way, and a success flag that the encoder sets on its own rather than deriving it from the list.
 */
package com.rendatix.encode;

import com.rendatix.error.DecodeError;
import com.rendatix.error.ErrorLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Binary AndroidManifest encoding result.
 */
public class AxmlEncodeResult {
    /** Encoded AXML bytes. */
    public byte[] data;
    /** Encoding errors and warnings. */
    public List<DecodeError> errors = new ArrayList<>();
    /** True when encoding succeeded. */
    public boolean success;

    /** Creates an encoding result. */
    public AxmlEncodeResult(byte[] data, List<DecodeError> errors, boolean success) {
        this.data = data;
        // A null list is replaced with an empty one, so count and summary can iterate without null
        // checks.
        this.errors = errors == null ? new ArrayList<>() : errors;
        this.success = success;
    }

    /** Creates a FATAL failure result without a payload. */
    public static AxmlEncodeResult failure(String message) {
        // Failures created here carry exactly one FATAL entry and no bytes.
        List<DecodeError> errors = new ArrayList<>();
        errors.add(new DecodeError(ErrorLevel.FATAL, message));
        return new AxmlEncodeResult(null, errors, false);
    }

    /** Counts errors that match the specified severity. */
    public int count(ErrorLevel level) {
        int n = 0;
        for (DecodeError e : errors) {
            if (e.level == level) {
                n++;
            }
        }
        return n;
    }

    /** Returns a one-line summary containing output size and error counts. */
    public String summary() {
        // FATAL entries count toward errors but are not broken out. For example, a result from
        // failure() prints "FAILED bytes=0 errors=1 (WARN=0, ERROR=0)".
        return (success ? "OK" : "FAILED")
                + " bytes=" + (data == null ? 0 : data.length)
                + " errors=" + errors.size()
                + " (WARN=" + count(ErrorLevel.WARN)
                + ", ERROR=" + count(ErrorLevel.ERROR) + ")";
    }
}
