package com.android.aluaide.editor.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.R;
import com.android.aluaide.app.glidesvg.GlideSvgs;
import com.android.aluaide.picker.IconPicker;
import com.android.aluaide.utils.SvgUtil;
import com.android.aluaide.util.ToastUtil;
import com.android.aluaide.util.WindowUtils;
import com.android.aluaide.project.ProjectInfo;
import com.android.aluaide.ui.adapter.DividerItemDecoration;
import com.android.aluaide.ui.adapter.MultiChoiceAdapter;
import com.androlua.LuaUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Shared helpers for editor lists and project images. They cover divider decoration, filtering
 * files by suffix, previewing an image file, and copying a picked image into a project. Files from
 * the icons directory are always treated as SVG and rendered to 24dp square bitmaps; any other
 * file is copied or decoded as a bitmap.
 */
public class ItemUtils {

    public static void addDivider(RecyclerView view) {
        // If the drawable is missing, the tint step is skipped and the decoration still receives
        // null.
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_base_divder);
        if (drawable != null) {
            drawable.setTint(ContextCompat.getColor(view.getContext(), R.color.divider_color));
        }

        view.addItemDecoration(new DividerItemDecoration(drawable));

    }

    public static FilenameFilter fileNameFilter() {
        // Only names ending in FileSizeLimit.EXTENSION are accepted; the directory is not
        // checked.
        return (dir, name) -> name.endsWith(FileSizeLimit.EXTENSION);
    }

    public static void loadPreview(ImageView icon, TextView textView, File file) {
        // A missing file leaves both views untouched, including any earlier preview or name.
        if (!file.exists()) {
            return;
        }

        if (IconPicker.isInIconsDir(file)) {
            //说明是svg
            GlideSvgs.with(icon.getContext())
                    .load(file)
                    .into(icon);
        } else {
            // Caching is skipped so that a file overwritten at the same path shows its new
            // content.
            Glide.with(icon.getContext()).asBitmap()
                    .load(file)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (e != null) {
                                ToastUtil.show(icon.getContext(), "glide load failed:" + e.toString());
                            }
                            // Returning false after the toast lets Glide go on with its default
                            // failure handling.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide put the bitmap into the view itself.
                            return false;
                        }
                    }).into(icon);
        }
        // Glide loads in the background, so the name can show before the image does.
        textView.setText(file.getName());
    }

    public static void copyToPrivate(Context context, File file, ProjectInfo info, String name) {
        if (file == null) {
            return;
        }

        // The copy goes into the directory ProjectInfo returns for "private_app", under the given
        // name.
        File dest = new File(info.getImageFile("private_app").getAbsolutePath() + File.separatorChar + name);
        if (dest.exists()) {
            // The old file is removed first, so the new image always replaces it.
            dest.delete();
        }
        if (IconPicker.isInIconsDir(file)) {
            // A 24dp square in pixels: for example, 72×72 at a density of 3.
            int size = WindowUtils.dpToPx(context, 24.0F);
            SvgUtil.render(file, dest, size, size);
        } else {
            //直接复制
            LuaUtil.copyFile(file, dest);
        }
    }

    /**
     * Copies source into the project's images under its own file name only when no file with that
     * name is there yet. An existing file is kept, even if its content differs.
     */
    public static void copyIfAbsent(Context context, File source, ProjectInfo info) {
        if (source == null) {
            return;
        }
        File file = info.getImageFile(source.getName());
        if (file.exists()) {
            return;
        }

        if (IconPicker.isInIconsDir(source)) {
            int size = WindowUtils.dpToPx(context, 24.0F);
            SvgUtil.render(source, file, size, size);
        } else {
            LuaUtil.copyFile(source, file);
        }
    }

    /**
     * Toggles the adapter's choice mode and sets the icon for the new state. Entering choice mode
     * shows ic_delete_24dp, and leaving it shows the sweep icon.
     */
    public static void updateDeleteIcon(MultiChoiceAdapter adapter, ImageView deleteIcon) {
        if (adapter.isChoiceMode()) {
            deleteIcon.setImageResource(R.drawable.ic_baseline_delete_sweep_24);
            adapter.exitChoiceMode();
        } else {
            deleteIcon.setImageResource(R.drawable.ic_delete_24dp);
            adapter.enterChoiceMode();
        }
    }



}
