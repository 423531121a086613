/*
 * Intents the app starts: save a new document, view or share a file, open an activity.
 */
package com.android.aluaide.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import com.android.aluaide.core.MyFileProvider;

import java.io.File;

public final class IntentFactory {
    private IntentFactory() {
    }

    /** Asks the user where to create a document of the type, with the suggested name. */
    public static Intent createSaveIntent(String mimeType, String name) {
        return new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mimeType == null ? "*/*" : mimeType).putExtra(Intent.EXTRA_TITLE, name);
    }

    /**
     * Asks where to save an image from the address: URLUtil guesses the name from its path, and a
     * timestamped ".jpg" name is used when the path's last segment has no extension.
     */
    public static Intent createImageSaveIntent(String url) {
        String lastSegment = Uri.parse(url).getLastPathSegment();
        String name = lastSegment == null || lastSegment.indexOf('.') < 0
                ? System.currentTimeMillis() + ".jpg" : URLUtil.guessFileName(url, null, null);
        return createSaveIntent("image/*", name);
    }

    public static Intent createViewIntent(Context context, File file) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uriOf(context, file), "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static Intent createShareIntent(Context context, File file) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uriOf(context, file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(send, null);
    }

    public static Intent intentTo(Context context, Class<?> activity) {
        return new Intent(context, activity);
    }

    private static Uri uriOf(Context context, File file) {
        return FileProvider.getUriForFile(context, MyFileProvider.getAuthor(context), file);
    }
}
