/*
 * Lazily created singleton that finds the UI templates in the app's external files directory under
 * templates and decides whether they must be fetched again. getTemplateFile maps a template dir
 * name to a child of that directory.
 */
package com.android.aluaide.editor.ui.activity.uiselector;

import com.androlua.LuaApplication;

import java.io.File;

public class TemplateLibrary {

    private static TemplateLibrary instance;
    private File directory;

    public static TemplateLibrary getInstance() {
        if (instance == null) {
            instance = new TemplateLibrary();
        }
        return instance;
    }

    private TemplateLibrary() {
        directory = LuaApplication.getInstance().getExternalFilesDir("templates");
    }

    private int getLibraryVersion() {
        return (int) LuaApplication.getInstance().getSharedData("template_library_version", -1);
    }

    public File getDirectory() {
        return directory;
    }

    public File getTemplateFile(String dir) {
        return new File(getDirectory().getAbsolutePath() + File.separatorChar + dir);
    }

    /**
     * True when the directory is missing, the stored template_library_version is below 5 (it reads
     * -1 when never stored), or the directory lists fewer than 5 entries. For example, version 5
     * with 4 entries still returns true.
     */
    public boolean needsDownload() {
        File[] files = directory.listFiles();
        return !directory.exists() || getLibraryVersion() < 5 || (files == null || files.length < 5);
    }

}
