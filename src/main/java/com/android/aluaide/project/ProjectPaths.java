/*
 * Locates project storage under the app's external files directory and supplies the default
 * permission list. loadPermissions reads the asset qm/permission.xml line by line, keeps each
 * trimmed non-empty line, and caches the array in permissionCache for every later call.
 */
package com.android.aluaide.project;

import android.content.Context;

import com.androlua.LuaApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ProjectPaths {

    public static String projectsDirName = "projects";
    public static String iconFileName = "icon.png";

    public static String[] permissionCache = null;

    public static String[] loadPermissions() {
        if (permissionCache != null) {
            return permissionCache;
        }
        ArrayList<String> list = new ArrayList<>();
        Context app = LuaApplication.getInstance();
        // Any read failure is swallowed, and whatever lines were read before it are cached; the
        // asset is not read again while permissionCache stays set.
        try {
            InputStream in = app.getAssets().open("qm/permission.xml");
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(isr);
            String s;
            while ((s = reader.readLine()) != null) {
                s = s.trim();
                if (s.isEmpty())
                    continue;
                list.add(s);
            }
            reader.close();
        } catch (Exception e) {
        }

        permissionCache = list.toArray(new String[list.size()]);
        return permissionCache;
    }

    public static File getProjectsDir() {
        return LuaApplication.getInstance().getExternalFilesDir(projectsDirName);
    }

    /**
     * Joins the projects directory with projectName; nothing is created.
     */
    public static File getProjectFile(String projectName) {
        return new File(LuaApplication.getInstance().getExternalFilesDir(projectsDirName).getAbsolutePath()
                + File.separatorChar + projectName);
    }
}
