/*
 * A full-screen dialog builder that shows a zoomable image loaded with Glide from a URL and offers
 * info, save and share buttons. The loaded bitmap is kept in a field. The info and share actions
 * write it to a cache file once, on a ThreadSupport worker, and then finish their UI step through
 * support.call. The progress bar is shown before each worker starts and hidden by the finishing
 * step. Save builds a create-document intent, and the fragment receives its result under request
 * code 5.
 */
package com.android.aluaide.core.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.android.aluaide.core.R;
import com.android.aluaide.utils.BitmapUtil;
import com.android.aluaide.core.util.IntentFactory;
import com.android.aluaide.core.util.StorageDirs;
import com.android.aluaide.core.util.ThreadSupport;
import com.android.aluaide.core.util.UiUtil;
import com.androlua.LuaUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;

@SuppressWarnings("ConstantConditions")
class ImageInfoDialog extends AlertDialog.Builder {

    private ImageViewTouch imageView;
    private ContentLoadingProgressBar progressBar;
    /**
     * Stays null until Glide delivers the image through setResource, so info and share depend on
     * the load having finished.
     */
    @Nullable
    private Bitmap bitmap;
    private Activity activity;
    private String url;
    private Fragment fragment;
    /**
     * Written at most once by getCacheFile. Later info and share requests reuse the same file
     * instead of saving again.
     */
    private File cacheFile;

    public ImageInfoDialog(@NonNull Fragment fragment, int themeResId) {
        super(fragment.requireActivity(), themeResId);
        this.activity = fragment.requireActivity();
        this.fragment = fragment;
        initViews();
    }

    /**
     * Saves the bitmap lazily on first use and returns null while no bitmap is loaded. In that
     * case it stays null, so a later call tries the save again.
     */
    private File getCacheFile() {
        if (cacheFile == null)
            cacheFile = saveBitmapToCache();
        return cacheFile;
    }

    private void initViews() {
        // The dialog owns no parent view here. The builder's setView places the inflated layout
        // when the dialog is shown.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_image_info, null, false);
        this.setView(view);

        imageView = view.findViewById(R.id.image);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        view.findViewById(R.id.info).setOnClickListener(this::onInfoClick);
        view.findViewById(R.id.save).setOnClickListener(this::onSaveClick);
        view.findViewById(R.id.share).setOnClickListener(this::onShareClick);
        progressBar = view.findViewById(R.id.progressbar);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ContentLoadingProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Computes the file size and MD5 off the calling thread, because both need the cached file on
     * disk.
     */
    public void onInfoClick(View view) {
        ThreadSupport support = new ThreadSupport();
        progressBar.show();
        support.setRunnable(this::prepareInfo);
        support.start();
    }

    public void onSaveClick(View view) {
        Intent intent = IntentFactory.createImageSaveIntent(url);
        // Only starts the document picker. The chosen destination comes back through the
        // fragment's onActivityResult with request code 5.
        fragment.startActivityForResult(intent, 5);
    }

    public void onShareClick(View view) {
        ThreadSupport support = new ThreadSupport();
        progressBar.show();
        support.setRunnable(this::prepareShare);
        support.start();
    }

    /**
     * Runs on the ThreadSupport worker. Only the file preparation happens here, and the share
     * intent is started in the step passed to support.call.
     */
    private void prepareShare(ThreadSupport support, Object[] params) {
        File path = getCacheFile();
        if (path == null) {
            support.call(() -> getProgressBar().hide());
            return;
        }
        support.call(() -> shareFile(path));
    }

    private void shareFile(File path) {
        Intent intent = IntentFactory.createShareIntent(activity, path);
        fragment.startActivity(intent);
        // Hidden here, after starting the share activity, because onShareClick showed it before
        // the worker began.
        getProgressBar().hide();
    }

    /**
     * Gathers both values on the worker. Only the finished strings are handed to showInfoDialog,
     * so the dialog is built from ready data.
     */
    private void prepareInfo(ThreadSupport support, Object[] params) {
        File file = getCacheFile();
        if (file == null) {
            support.call(() -> getProgressBar().hide());
            return;
        }
        final String size = Formatter.formatFileSize(activity, file.length());
        final String md5 = LuaUtil.getFileMD5(file);
        support.call(() -> showInfoDialog(size, md5));
    }

    private void showInfoDialog(String size, String md5) {
        Bitmap bitmap = getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        String resolution = String.format("%dx%d", width, height);
        // The image_info resource string takes four format arguments in this order: URL, formatted
        // size, "WxH" resolution and MD5.
        String info = activity.getString(R.string.image_info, url, size, resolution, md5);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.title_image_info)
                .setMessage(info)
                .setPositiveButton(android.R.string.ok, null);
        builder.show();

        getProgressBar().hide();
    }

    @Nullable
    private File saveBitmapToCache() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null)
            return null;

        // A single unique file in the app cache receives the saved bitmap.
        File file = StorageDirs.uniqueCacheFile(activity);
        BitmapUtil.save(bitmap, file);
        return file;
    }

    /**
     * A null URL returns the builder unchanged and leaves any earlier url and bitmap in place.
     */
    public AlertDialog.Builder setImageUrl(String url) {
        if (url == null)
            return this;

        this.url = url;

        Glide.with(activity)
                .asBitmap()
                .load(url)
                .into(new ImageViewTarget<Bitmap>(imageView) {
                    @Override
                    protected void setResource(@Nullable Bitmap resource) {
                        // Keeping the bitmap here is what later lets info report its width and
                        // height and lets save to cache succeed.
                        bitmap = resource;
                        imageView.setImageBitmap(resource);
                    }
                });
        return this;
    }

    /**
     * The window exists only after super.show(), so the layout changes must follow it.
     */
    @Override
    public AlertDialog show() {
        AlertDialog dialog = super.show();
        Window window = dialog.getWindow();
        UiUtil.setTranslucentStatus(window);
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Forces both dimensions to MATCH_PARENT so the image viewer fills the screen instead of
        // the default dialog width.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        return dialog;
    }
}
