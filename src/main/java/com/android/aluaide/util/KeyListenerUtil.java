/*
 * Key listeners for text fields.
 */
package com.android.aluaide.util;

import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;

public final class KeyListenerUtil {
    private KeyListenerUtil() {
    }

    /** Accepts letters, digits, '_' and '-', as a file name allows. */
    public static KeyListener nameKeyListener() {
        return new DigitsKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_-".toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }
        };
    }
}
