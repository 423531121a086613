/*
 * Stand-in for the Matisse image picker (not on Maven Central): the paths of the images that a
 * system picker returned. content:// results are copied into the app's cache to get a path.
 */
package com.zhihu.matisse;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class Matisse {
    private Matisse() {
    }

    /**
     * Unlike Matisse, which reads paths from a string-list extra, this stub takes the intent's
     * clip data or data URI; a null intent gives an empty list.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        if (data == null) return paths;
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                addPath(paths, data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            addPath(paths, data.getData());
        }
        return paths;
    }

    private static void addPath(List<String> paths, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            paths.add(uri.getPath());
            return;
        }
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            File copy = new File(context.getCacheDir(), "picked_" + System.nanoTime());
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            paths.add(copy.getAbsolutePath());
        } catch (Exception ignored) {
        }
    }
}
