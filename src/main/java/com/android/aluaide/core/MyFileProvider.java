/*
 * The app's FileProvider, sharing files of its cache folders with other apps.
 */
package com.android.aluaide.core;

import android.content.Context;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
    public static String getAuthor(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
