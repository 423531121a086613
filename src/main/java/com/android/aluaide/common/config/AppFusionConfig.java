/*
 * Where the IDE keeps its bundled content: the sample projects, the core runtime APK that builds
 * start from, and the code history cache.
 */
package com.android.aluaide.common.config;

import android.content.Context;

import com.android.aluaide.project.ProjectPaths;
import com.androlua.LuaApplication;

import java.io.File;

public final class AppFusionConfig {
    /** The version of the bundled sample projects; a lower stored version unpacks them again. */
    public static final int FUSION_PROJECTS_VERSION = 6;

    private AppFusionConfig() {
    }

    public static boolean needsFusionProjectsUpdate() {
        return (int) LuaApplication.getInstance().getSharedData("FUSION_PROJECTS_VERSION_KEY", 0)
                < FUSION_PROJECTS_VERSION;
    }

    /** The sample projects are unpacked among the user's projects. */
    public static File getFusionProjectsDir(Context context) {
        return ProjectPaths.getProjectsDir();
    }

    public static File getCoreApkFile(Context context) {
        return new File(context.getFilesDir(), "core/app.apk");
    }

    public static File getCodeCacheDir(Context context) {
        return new File(context.getFilesDir(), "code_cache");
    }
}
