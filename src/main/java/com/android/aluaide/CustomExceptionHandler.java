/*
 * The process-wide handler for uncaught exceptions: it writes the stack trace to a log file under
 * the app's files dir, opens CrashActivity with that log, and ends the process.
 */
package com.android.aluaide;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;

    public CustomExceptionHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    private static File crashDir(Context context) {
        return new File(context.getFilesDir(), "crash");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        File log = new File(crashDir(context), "crash_" + System.currentTimeMillis() + ".log");
        try {
            log.getParentFile().mkdirs();
            Files.write(log.toPath(), ("Thread: " + thread.getName() + "\n" + trace)
                    .getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
        Intent intent = new Intent(context, CrashActivity.class)
                .putExtra("error_log_path", log.getAbsolutePath())
                .putExtra("short_error", throwable.toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Deletes the crash logs last written more than the given number of days ago. */
    public static void cleanOldCrashLogs(Context context, int days) {
        File[] logs = crashDir(context).listFiles();
        if (logs == null) return;
        long oldest = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        for (File log : logs) {
            if (log.lastModified() < oldest) log.delete();
        }
    }

    /** The log's text, or null when it cannot be read. */
    public static String readCrashLogFromFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
