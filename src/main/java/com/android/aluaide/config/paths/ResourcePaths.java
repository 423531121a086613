/*
 * Where the IDE's own tool project lives: a project whose pages "luadoc" and "logcat" the code
 * editor opens, copied out of the assets folder tools/ on first use.
 */
package com.android.aluaide.config.paths;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class ResourcePaths {
    private ResourcePaths() {
    }

    public static File getToolsDir(Context context) {
        File dir = new File(context.getFilesDir(), "tools");
        if (!new File(dir, "app.json").exists()) {
            try {
                copyAssets(context.getAssets(), "tools", dir);
            } catch (IOException e) {
                Log.w("ResourcePaths", "copying tools assets failed", e);
                new File(dir, "app.json").delete();
            }
        }
        return dir;
    }

    private static void copyAssets(AssetManager assets, String path, File dest) throws IOException {
        String[] names = assets.list(path);
        if (names == null || names.length == 0) {
            dest.getParentFile().mkdirs();
            try (InputStream in = assets.open(path)) {
                Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return;
        }
        for (String name : names) copyAssets(assets, path + "/" + name, new File(dest, name));
    }
}
