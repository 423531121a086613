/*
 * Bitmap helpers: save as PNG, scale, write to a stream, and free an ImageView's bitmap.
 */
package com.android.aluaide.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class BitmapUtil {
    private BitmapUtil() {
    }

    /** Writes the bitmap as PNG, making the parent folders; false on failure. */
    public static boolean save(Bitmap bitmap, File file) {
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the bitmap as PNG to the stream and closes it. */
    public static void compressToStream(Bitmap bitmap, OutputStream out) throws IOException {
        try (OutputStream stream = out) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Detaches the view's image so its bitmap can be freed. */
    public static void releaseImage(ImageView view) {
        view.setImageDrawable(null);
    }
}
