/*
 * The IDE's module folder: each module is a folder holding config.json.
 */
package com.android.aluaide.core.config;

import android.content.Context;

import java.io.File;

public final class AppProjectConfig {
    private AppProjectConfig() {
    }

    public static File getIDEModuleDir(Context context) {
        return context.getExternalFilesDir("modules");
    }
}
