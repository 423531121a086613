/*
 * A project's app.json: app name, package, version, theme file, modules and permissions.
 */
package com.android.aluaide.core.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder for the fields of app.json, filled by whatever parses the file. Only modules starts
 * non-null, as an empty list, so it can be iterated even when the file lists none. name,
 * packageName, versionName, theme and userPermission stay null when absent, and versionCode stays
 * 0.
 */
public class AppConfig {
    private String name;
    private String packageName;
    private String versionName;
    private int versionCode;
    private String theme;
    private List<String> modules = new ArrayList<>();
    /**
     * May be null, unlike modules; check before iterating.
     */
    private List<String> userPermission;

    /**
     * FusionActivity shows this as the page title when the page's toolbar title is empty.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public List<String> getModules() {
        return modules;
    }

    /**
     * Accepts null, which undoes the empty-list default of modules.
     */
    public void setModules(List<String> modules) {
        this.modules = modules;
    }

    public List<String> getUserPermission() {
        return userPermission;
    }

    public void setUserPermission(List<String> userPermission) {
        this.userPermission = userPermission;
    }
}
