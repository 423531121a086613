/*
 * Extracts the APK's assets entries into getFusionDir() and its lua entries into getMdDir(), in
 * that order, letting any failure propagate.
 */
package com.android.aluaide.core.util;

import com.androlua.LuaApplication;

public class ResourceInstaller {

    /**
     * 资源初始化
     */
    public static void installResources() {
        ZipExtractor.extractEntries("assets", LuaApplication.getInstance().getFusionDir());
        ZipExtractor.extractEntries("lua", LuaApplication.getInstance().getMdDir());
    }

}
