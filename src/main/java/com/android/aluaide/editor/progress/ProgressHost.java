/*
 * Lets editor parts toggle progress visibility and running state, reach the progress bar and Lua
 * support, and post messages.
 */
package com.android.aluaide.editor.progress;

import android.widget.ProgressBar;

import com.android.aluaide.core.LuaSupport;

/**
 * 进度与消息通知接口。
 */
public interface ProgressHost {
    void setProgressVisible(boolean visible);

    void setRunning(boolean running);

    ProgressBar getProgressBar();

    LuaSupport getLuaSupport();

    void showMessage(String message);
}
