/*
 * Creates a project on disk and imports pages into it. createProject writes app.json from a new
 * AppConfig, copies the default theme from assets into theme/, and imports the main page.
 * importPage copies a page folder into pages/<page>, moves its theme and images folders to the
 * project root, and writes an empty control.json.
 */
package com.android.aluaide.project;

import android.content.Context;

import com.android.aluaide.core.config.AppConfig;
import com.android.aluaide.core.util.FileUtil;
import com.android.aluaide.data.DataUtil;
import com.androlua.LuaUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

public class ProjectBuilder {
    private File projectDir;

    public ProjectBuilder(File projectDir) {
        this.projectDir = projectDir;
    }

    /**
     * Composes projectDir/pages/page without creating or checking it.
     */
    private File pageDir(String page) {
        String rootPath = projectDir.getAbsolutePath();
        String pagePath = "pages" + File.separatorChar + page;
        return new File(rootPath + File.separatorChar + pagePath);
    }

    /**
     * Writes the text "[]", an empty JSON array, to control.json in the page directory.
     */
    public void writeControlJson(String page) {
        File pd = pageDir(page);
        String controlJsonPath = "control.json";
        File f = new File(pd.getAbsolutePath() + File.separatorChar + controlJsonPath);
        FileUtil.write(f, "[]");
    }

    public void importPage(String page, File pageDir) {
        File toDir = pageDir(page);
        if (!toDir.exists())
            toDir.mkdirs();
        LuaUtil.copyDir(pageDir, toDir);
        // Theme and image folders move up to the project root
        String[] otherDirs = { "theme", "images" };
        for (String d : otherDirs) {
            File dir = new File(pageDir.getAbsolutePath() + File.separatorChar + d);
            if (dir.exists()) {
                // The folders are copied from the source page to the project root, then removed
                // from the page copy made just above, so they end up only at the root.
                LuaUtil.copyDir(dir.getAbsolutePath(), getProjectDir().getAbsolutePath() + File.separatorChar + d);
                LuaUtil.rmDir(new File(toDir.getAbsolutePath() + File.separatorChar + d));
            }
        }
        writeControlJson(page);

    }

    /**
     * Always returns true; a failed theme copy from assets is only printed, and the default
     * permissions come from ProjectPaths.loadPermissions.
     */
    public boolean createProject(Context context, String projectName, String packageName, File mainPageSrcDir) {
        if (!getProjectDir().exists())
            getProjectDir().mkdirs();
        final AppConfig appConfig = new AppConfig();
        appConfig.setUserPermission(DataUtil.fromArray(ProjectPaths.loadPermissions()));
        appConfig.setTheme("Default_Light.json");
        appConfig.setPackageName(packageName);
        appConfig.setName(projectName);
        appConfig.setVersionCode(1);
        appConfig.setVersionName("1.0.0");
        final Gson gson = new Gson();
        final String json = gson.toJson(appConfig, AppConfig.class);
        final File f = new File(projectDir.getAbsolutePath() + File.separatorChar + "app.json");
        FileUtil.write(f, json);
        File themeDir = new File(projectDir.getAbsolutePath() + File.separatorChar + "theme");
        themeDir.mkdirs();
        try {
            LuaUtil.assetsToSD(context,
                    "project" + File.separatorChar + "Default_Light.json",
                    themeDir.getAbsolutePath() + File.separatorChar + "Default_Light.json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        importPage("main", mainPageSrcDir);
        // importPage has already written control.json for main, so this writes the same "[]"
        // again.
        writeControlJson("main");
        return true;
    }

    public File getProjectDir() {
        return projectDir;
    }

}
