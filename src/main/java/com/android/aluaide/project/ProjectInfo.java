/*
 * Describes an existing project directory: fixed child paths for app.json, pages, pages/main, the
 * icon, images and theme, plus the AppConfig parsed from app.json once at construction. isValid
 * checks that the folder is a usable project, and listPages enumerates the page folders.
 */
package com.android.aluaide.project;

import com.android.aluaide.core.config.AppConfig;
import com.android.aluaide.core.util.FileUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProjectInfo implements Serializable{

    private File mThemeDir;
	private File mProjectDir;
    private AppConfig mAppConfig;
    private File mIconFile;
    private File mImagesDir;
    private File mAppJsonFile;
    private File mPages;

    private File mPagesDir;
    private File mLaunchPageDir;
    public ProjectInfo(File projectDir) {
        mAppJsonFile = new File(projectDir.getAbsolutePath()
                + File.separatorChar + "app.json");
        mPagesDir = new File(projectDir.getAbsolutePath()
                + File.separatorChar + "pages");
        mLaunchPageDir = new File(mPagesDir.getAbsolutePath()
                + File.separatorChar + "main");
		this.mProjectDir = projectDir;
        mIconFile = new File(projectDir.getAbsolutePath()
                + File.separatorChar + ProjectPaths.iconFileName);
        mImagesDir = new File(projectDir.getAbsolutePath()
                + File.separatorChar + "images");
        mThemeDir = new File(projectDir.getAbsolutePath()
                + File.separatorChar + "theme");
        // An unreadable or unparsable app.json leaves mAppConfig null instead of throwing, and
        // isValid then returns false; later edits to app.json are not seen by this instance.
        if(mAppConfig == null){
            try {
                mAppConfig = new Gson()
                        .fromJson(FileUtil
                                .read(getAppJsonFile()), AppConfig.class);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Requires pages, app.json and pages/main to exist and app.json to have parsed.
     */
    public boolean isValid(){
        return mPagesDir.exists() && mAppJsonFile.exists() && mLaunchPageDir.exists()
                && mAppConfig != null;
    }

    public AppConfig getAppConfig() {
        return mAppConfig;
    }

    public File getAppJsonFile() {
        return mAppJsonFile;
    }

    public File getIconFile() {
        return mIconFile;
    }

    public File getImageFile(String fileName) {
        return new File(mImagesDir.getAbsolutePath() + File.separatorChar + fileName);
    }

    /**
     * Only subdirectories of pages are returned, in the order listFiles gives; a missing or
     * unreadable pages folder yields an empty list.
     */
    public List<File> listPages(){
        ArrayList<File> r = new ArrayList<>();
        File[] pages = getPagesDir().listFiles(File::isDirectory);
        if(pages != null && pages.length > 0){
            r.addAll(Arrays.asList(pages));
        }
        return r;

    }

    public File getPagesDir() {
        return mPagesDir;
    }

    /**
     * private_app is resolved inside the images directory, so private files sit under
     * images/private_app.
     */
    public File getPrivateAppDir() {
        return getImageFile("private_app");
    }
    public File getPrivateFile(String fileName) {
        return new File(getPrivateAppDir().getAbsolutePath() + File.separatorChar + fileName);
    }

    public File getProjectDir() {
        return mProjectDir;
    }

    public File getThemeDir() {
        return mThemeDir;
    }
}
