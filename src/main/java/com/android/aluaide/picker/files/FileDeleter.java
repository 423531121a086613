/*
 * Deletes a list of files and directory trees and collects the entries that could not be removed,
 * either directly or on a background thread. deleteAsync runs deleteAll on a new thread and posts
 * the outcome to a main-looper handler, which calls the callback given to setCallback, so that
 * callback must be set before the work finishes.
 */
package com.android.aluaide.picker.files;

import android.content.Context;
import android.os.Handler;

import androidx.core.os.HandlerCompat;

import com.androlua.LuaUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDeleter {

    private Handler handler;
    private DeleteCallback callback;

    public FileDeleter(Context context) {
        // An asynchronous handler on the main looper, so results reach the callback on the UI
        // thread.
        handler = HandlerCompat.createAsync(context.getMainLooper());
    }


    /**
     * Tries every entry without stopping early; an empty result means all succeeded, including for
     * an empty input list.
     */
    public List<File> deleteAll(List<File> files) {
        List<File> failedFileList = new ArrayList<>();
        for (File it : files) {
            final boolean deleteResult;
            if (it.isDirectory()) {
                deleteResult = LuaUtil.rmDir(it);
            } else {
                deleteResult = it.delete();
            }
            if (!deleteResult) {
                failedFileList.add(it);
            }
        }
        return failedFileList;
    }



    public void deleteAsync(final List<File> files) {
        new Thread() {

            private void notifyResult(List<File> failedFileList) {
                if (failedFileList.size() == 0) {
                    callback.onDeleteSucceeded();
                }else{
                    callback.onDeleteFailed(failedFileList);
                }
            }

            @Override
            public void run() {
                super.run();
                final List<File> failedFileList = deleteAll(files);
                handler.post(() -> notifyResult(failedFileList));
            }
        }.start();
    }

    public void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }

    public interface DeleteCallback {
        void onDeleteSucceeded();

        void onDeleteFailed(List<File> failedList);
    }

}
