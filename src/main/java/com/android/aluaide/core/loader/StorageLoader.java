/*
 * Reads a project's files for one of its pages: images from images/ and the theme that app.json
 * names from theme/.
 */
package com.android.aluaide.core.loader;

import android.app.Activity;
import android.widget.ImageView;

import com.android.aluaide.core.util.FileUtil;
import com.android.aluaide.project.ProjectInfo;
import com.bumptech.glide.Glide;

import java.io.File;

public class StorageLoader implements Loader {
    private final Activity activity;
    private final ProjectInfo project;
    private final String page;

    public StorageLoader(Activity activity, String projectDir, String page) {
        this.activity = activity;
        this.project = new ProjectInfo(new File(projectDir));
        this.page = page;
    }

    @Override
    public void loadImage(ImageView view, String name) {
        Glide.with(activity).load(project.getImageFile(name)).into(view);
    }

    /** The project theme's JSON text, "{}" when it cannot be read. */
    public String getThemeString() {
        String theme = project.getAppConfig() == null ? null : project.getAppConfig().getTheme();
        String text = theme == null ? "" : FileUtil.read(new File(project.getProjectDir(), "theme/" + theme));
        return text.isEmpty() ? "{}" : text;
    }

    public String getPage() {
        return page;
    }
}
