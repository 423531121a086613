/*
 * Clipboard access.
 */
package com.android.aluaide.core.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class AppUtil {
    private AppUtil() {
    }

    /**
     * Overwrites whatever is on the clipboard with a plain-text clip whose label is null.
     */
    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
