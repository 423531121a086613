/*
 * Thread helpers.
 */
package com.android.aluaide.utils

import android.os.Looper

/**
 * Detects the main thread by comparing this thread's Looper with the main one.
 */
object ThreadUtils {
    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}
