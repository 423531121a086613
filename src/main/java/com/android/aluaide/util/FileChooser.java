/*
 * Picks images through the system picker and crops them in-process. A crop writes a PNG of the
 * given aspect ratio and answers the fragment with request code 69.
 */
package com.android.aluaide.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public final class FileChooser {
    public static final int REQUEST_CROP = 69;

    private FileChooser() {
    }

    private static Intent pickIntent(int maxCount) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
    }

    public static void pickImage(Fragment fragment, int requestCode, int maxCount) {
        fragment.startActivityForResult(pickIntent(maxCount), requestCode);
    }

    public static void pickImage(Activity activity, int requestCode, int maxCount) {
        activity.startActivityForResult(pickIntent(maxCount), requestCode);
    }

    public static List<String> getSelectedPaths(Intent data) {
        return Matisse.obtainPathResult(data);
    }

    /** Cuts the centre of the image to aspectX:aspectY, writes it to dest as PNG, then answers 69. */
    public static void cropImage(Fragment fragment, File source, File dest, int aspectX, int aspectY) {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        int resultCode = Activity.RESULT_CANCELED;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            // Width is kept and height derived first, and the roles swap when the image is too
            // short: a 4000x3000 image at 1:1 gives height 4000, which is too tall, so height
            // becomes 3000 and width 3000, cut from x 500, y 0.
            int height = width * aspectY / aspectX;
            if (height > bitmap.getHeight()) {
                height = bitmap.getHeight();
                width = height * aspectX / aspectY;
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                    (bitmap.getHeight() - height) / 2, width, height);
            dest.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(dest)) {
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
                resultCode = Activity.RESULT_OK;
            } catch (IOException ignored) {
            }
        }
        // The lambda needs an effectively final copy of resultCode.
        int result = resultCode;
        fragment.requireView().post(() -> fragment.onActivityResult(REQUEST_CROP, result, new Intent()));
    }
}
