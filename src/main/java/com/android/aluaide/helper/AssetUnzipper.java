/*
 * Unpacks a zip shipped in the app's assets into a folder.
 */
package com.android.aluaide.helper;

import com.androlua.LuaApplication;
import com.androlua.util.ZipUtil;

import java.io.IOException;
import java.io.InputStream;

public final class AssetUnzipper {
    private AssetUnzipper() {
    }

    public static void unzip(String assetName, String destDir) throws IOException {
        try (InputStream in = LuaApplication.getInstance().getAssets().open(assetName)) {
            ZipUtil.unzip(in, destDir);
        }
    }
}
