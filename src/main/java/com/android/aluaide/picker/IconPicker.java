/*
 * Launches the icon library screen for a result from either an activity or a fragment, and passes
 * the picked icon back as an absolute path in an intent extra. A caller builds a picker with
 * fromActivity or fromFragment, sets a request code, then calls launch. The picking side builds
 * its result with createResultIntent, and the caller reads it back with getFileFromIntent; both
 * use the same extra key.
 */
package com.android.aluaide.picker;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.android.aluaide.devutil.library.IconsLibraryActivity;
import com.android.aluaide.devutil.library.IconsStorage;

import java.io.File;
import java.util.Objects;

public class IconPicker {

    private Activity activity;
    private Fragment fragment;

    /**
     * -1 means no request code was set, and launch does nothing while the field holds it.
     */
    private int requestCode = -1;

    public static boolean isInIconsDir(File imgFile) {
        // 检查是否在图标库目录
        return imgFile.getAbsolutePath().contains(IconsStorage.getInstance().getIconsDir().getAbsolutePath());
    }

    public static Intent createResultIntent(File val) {
        Intent result = new Intent();
        result.putExtra("icon_file_key", val.getAbsolutePath());
        return result;
    }

    public static File getFileFromIntent(Intent intent) {
        // Throws NullPointerException when the intent has no icon_file_key extra, for example a
        // result not built by createResultIntent.
        return new File(Objects.requireNonNull(intent.getStringExtra("icon_file_key")));
    }

    public static IconPicker fromActivity(Activity activity) {
        return new IconPicker(activity);
    }

    public static IconPicker fromFragment(Fragment fragment) {
        return new IconPicker(fragment);
    }

    private IconPicker(Activity activity) {
        this.activity = activity;
    }

    private IconPicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public IconPicker setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void launch() {
        if (requestCode != -1) {
            final Intent intent;
            // Each private constructor fills only one of fragment and activity, so exactly one is
            // non-null and the fragment branch wins when present.
            if (fragment != null) {
                intent = IconsLibraryActivity.createIntent(fragment.getContext(),true);
                fragment.startActivityForResult(intent,requestCode);
            }else{
                intent = IconsLibraryActivity.createIntent(activity,true);
                activity.startActivityForResult(intent,requestCode);
            }
        }
    }

}
