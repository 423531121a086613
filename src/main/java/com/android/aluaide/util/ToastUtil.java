/*
 * Short toasts from anywhere: every form posts to the main thread, so worker threads and coroutines
 * on IO may call it too. The argument orders differ because callers use both.
 */
package com.android.aluaide.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Every public method ends in showToast(Context, CharSequence), which posts a Toast.LENGTH_SHORT
 * toast built on the application context to the shared MAIN handler. The other methods only
 * reorder the arguments or turn a string resource into text first, so showSuccess, showWarning and
 * showError look exactly like the rest.
 */
public final class ToastUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void showToast(Context context, CharSequence text) {
        // The application context is kept instead of the caller's, so the posted runnable holds no
        // activity that may have finished by the time it runs.
        Context app = context.getApplicationContext();
        MAIN.post(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
    }

    public static void showToast(Context context, int resId) {
        // The resource is read at once on the calling thread; only making and showing the toast is
        // posted.
        showToast(context, context.getString(resId));
    }

    public static void showToast(int resId, Context context) {
        showToast(context, resId);
    }

    public static void show(Context context, int resId) {
        showToast(context, resId);
    }

    public static void show(Context context, String text) {
        showToast(context, text);
    }

    public static void show(int resId, Context context) {
        showToast(context, resId);
    }

    public static void show(String text, Context context) {
        showToast(context, text);
    }

    public static void showShort(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showMessage(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showMessage(Context context, String text) {
        showToast(context, text);
    }

    public static void showText(Context context, String text) {
        showToast(context, text);
    }

    public static void showToastRes(int resId, Context context) {
        showToast(context, resId);
    }

    public static void showToastText(String text, Context context) {
        showToast(context, text);
    }

    public static void showSuccess(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showWarning(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showError(Context context, String text) {
        showToast(context, text);
    }

    public static void showError(int resId, Context context) {
        showToast(context, resId);
    }
}
