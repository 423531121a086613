/*
 * Application entry point that, on startup, sends uncaught exceptions to CustomExceptionHandler,
 * prunes old crash logs and sets the app-wide night mode from ThemeUtil2's check before any
 * activity is created.
 */
package com.android.aluaide

import android.util.Log

import androidx.appcompat.app.AppCompatDelegate

import com.android.aluaide.utils.ThemeUtil2
import com.androlua.LuaApplication

class FusionAppApplication : LuaApplication() {
    override fun onCreate() {
        super.onCreate()

		Log.d("FusionAppApplication", "应用启动，初始化崩溃处理器")
        // Replaces the default handler for every thread, so any uncaught exception from here on
        // reaches CustomExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(
            CustomExceptionHandler(
                this
            )
        )

		CustomExceptionHandler.cleanOldCrashLogs(this, 7)

        // 初始化主题
        if (ThemeUtil2.ThemeHelper.isNightMode(this)) {
            // 暗黑模式
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            // 浅色模式
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }
}
