/*
 * Builds File paths under the app's external cache and files directories. Everything except
 * externalFilesDir goes through ensureCacheDir, which creates <external cache>/<tempDirName> on
 * demand. cacheFile, ensureSubDir and uniqueCacheFile therefore all resolve inside that folder.
 */
package com.android.aluaide.core.util;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;

/**
 * | 你要的东西       | 对应方法                              | 物理位置                                       |
 * | ----------- | ------------------------------------- | --------------------------------------------------|
 * | **系统缓存**    | getExternalCacheDir()                 | /sdcard/Android/data/包名/cache/               |
 * | **系统私有文件**  | getExternalFilesDir(null)             | /sdcard/Android/data/包名/files/               |
 * | **系统临时目录** | getExternalFilesDir("temporary") | /sdcard/Android/data/包名/files/temporary/     |
 * | **自己创建的子目录** | new File(ensureCacheDir(this), "logs") | /sdcard/Android/data/包名/cache/temporary/logs/ |
 * 想放系统私有文件夹里（最干净）用：
 * File dir = new File(getExternalFilesDir(null), "logs");
 * dir.mkdirs();
 */
public class StorageDirs {

    /**
     * Public and mutable. Changing it moves every later path, while files already written stay
     * under the old name.
     */
    public static String tempDirName = "temporary";

    /**
     * 获取应用的外部存储私有目录（推荐）
     */
    @Nullable
    public static File externalFilesDir(Context context, @Nullable String type) {
        return context.getExternalFilesDir(type);
        // @Nullable 外部存储不可用时为 null
    }

    public static File cacheFile(Context context, String fileName) {
        // Only the parent folder is ensured; the file itself is not created.
        return new File(ensureCacheDir(context).getAbsolutePath() + File.separatorChar + fileName);
    }

    public static File ensureCacheDir(Context context) {
        File dir = new File(context.getExternalCacheDir().getAbsolutePath() + File.separatorChar + tempDirName);
        // The mkdirs result is not checked, and callers get the same File either way.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File ensureSubDir(Context context, String subDir) {
        File tempDir = ensureCacheDir(context);
        File finalDir = new File(tempDir.getAbsolutePath() + File.separatorChar + subDir);
        // mkdirs creates nested segments, so subDir may contain separators such as "logs/today".
        // It returns false when the folder already exists, which is ignored here.
        finalDir.mkdirs();
        return finalDir;
    }

    // 在 /sdcard/Android/data/你的包名/cache/<tempDirName>/ 下生成一个唯一命名的文件路径并返回 File（不会创建该文件，但会确保根临时目录存在）
    public static File uniqueCacheFile(Context context) {
        // The name is the millisecond clock, for example 1234567890123. Two calls within the same
        // millisecond produce the same path.
        String uniqueName = String.valueOf(System.currentTimeMillis());
        File targetDir = ensureCacheDir(context);
        return new File(targetDir.getAbsolutePath() + File.separatorChar + uniqueName);
    }

}
