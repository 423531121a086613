/*
 * Runs a Task on a fresh background thread and lets it hand work back to the main thread. start
 * stores the arguments and spawns the thread, and the thread calls the Task with this instance.
 * The Task can then use call() to post a Runnable to the main looper. Because task and arguments
 * live in fields, setRunnable must come before start.
 */
package com.android.aluaide.core.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;
import androidx.core.os.HandlerCompat;

// 该类负责在独立线程中执行任务
@Keep
public class ThreadSupport {
    private final Handler mHandler;
    private Task mRunInterface;
    private Object[] mObjects;

    public ThreadSupport() {
        super();
        // createAsync makes a handler whose messages are asynchronous, so main-thread sync
        // barriers do not hold back posted callbacks.
        mHandler = HandlerCompat.createAsync(Looper.getMainLooper());
    }

    private void runCallback() {
        // When no task has been set, the thread ends without doing anything.
        Task runInterface = mRunInterface;
        if (runInterface != null) {
            runInterface.execute(this, mObjects);
        }
    }

    // 切换到主线程执行callback中的任务
    public void call(Runnable callback) {
        mHandler.post(callback);
    }

    // 在独立线程中执行mRunInterface任务
    public void run() {
        // Every call spawns a new thread, and nothing waits for it or joins it.
        new Thread(this::runCallback)
                .start();
    }

    // 在调用 start 方法启动线程前，需要先传入实现 Task 接口的对象
    public ThreadSupport setRunnable(Task runInterface) {
        mRunInterface = runInterface;
        return this;
    }

    // 传入参数并启动该线程
    public void start(Object... arguments) {
        this.mObjects = arguments;
        this.run();
    }


    public interface Task {
        void execute(ThreadSupport task, Object... arguments);
    }
}
