/*
 * The icon library's folder: the SVG icons shipped in the assets folder icons/, copied out on
 * first use.
 */
package com.android.aluaide.devutil.library;

import android.content.res.AssetManager;

import com.androlua.LuaApplication;
import com.androlua.LuaUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public final class IconsStorage {
    private static final IconsStorage INSTANCE = new IconsStorage();

    private IconsStorage() {
    }

    public static IconsStorage getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two callers cannot copy into the folder at the same time.
     */
    public synchronized File getIconsDir() {
        File dir = new File(LuaApplication.getInstance().getFilesDir(), "icons");
        // The copy runs only when the folder is missing and mkdirs creates it; an existing folder
        // is returned as it is.
        if (!dir.isDirectory() && dir.mkdirs()) {
            AssetManager assets = LuaApplication.getInstance().getAssets();
            try {
                for (String name : assets.list("icons")) {
                    try (InputStream in = assets.open("icons/" + name)) {
                        Files.copy(in, new File(dir, name).toPath());
                    }
                }
            } catch (IOException ignored) {
                // On a failed copy the folder is removed, so the next call finds it missing and
                // copies again.
                LuaUtil.rmDir(dir);
            }
        }
        return dir;
    }
}
