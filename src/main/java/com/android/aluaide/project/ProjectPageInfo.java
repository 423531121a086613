/*
 * Holds the file locations of one project page: the directory rootDir/pages/pageName, with
 * main.lua and view.json inside it. Paths are only composed, never created or checked.
 */
package com.android.aluaide.project;

import androidx.annotation.Keep;

import java.io.File;

@Keep
public class ProjectPageInfo {

    private String mPageName;
    private File mDir;
    private File mMainLuaFile;
    private File mViewConfigJsonFile;
    private File mRootDir;

    /**
     * rootDir must not be null because its absolute path is read; pageName is joined unchecked, so
     * a name containing separators points deeper into the tree.
     */
    public ProjectPageInfo(File rootDir, String pageName) {
        mPageName = pageName;
        this.mRootDir = rootDir;
        mDir = new File(rootDir.getAbsolutePath() + File.separatorChar + "pages" + File.separatorChar + pageName);
        setMainLuaFile(new File(mDir.getAbsolutePath() + File.separatorChar + "main.lua"));
        setViewConfigJsonFile(new File(mDir.getAbsolutePath() + File.separatorChar + "view.json"));
    }

    public File getDir() {
        return mDir;
    }

    public File getMainLuaFile() {
        return mMainLuaFile;
    }

    public String getPageName() {
        return mPageName;
    }

    public File getRootDir() {
        return mRootDir;
    }

    public File getViewConfigJsonFile() {
        return mViewConfigJsonFile;
    }

    public void setMainLuaFile(File mainLuaFile) {
        this.mMainLuaFile = mainLuaFile;
    }

    public void setViewConfigJsonFile(File viewConfigJsonFile) {
        this.mViewConfigJsonFile = viewConfigJsonFile;
    }
}
