/*
 * Small UI helpers: a short notice, density conversion and a translucent status bar.
 */
package com.android.aluaide.core.util;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.android.aluaide.util.ToastUtil;

public final class UiUtil {
    private UiUtil() {
    }

    public static void notify(Context context, int messageRes) {
        ToastUtil.showToast(context, messageRes);
    }

    /**
     * Multiplies by the screen density and adds 0.5 before the int cast, which rounds to the
     * nearest pixel for positive values: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setTranslucentStatus(Window window) {
        // Only adds the flag to the window passed in; nothing here clears it again.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
