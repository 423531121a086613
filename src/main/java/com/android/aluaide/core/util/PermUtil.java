/*
 * Checks and requests Android's all-files-access grant. hasAllFilesAccess and checkStorageGranted
 * both reach Environment.isExternalStorageManager through reflection and treat any failure as not
 * granted. openAllFilesAccess asks hasAllFilesAccess first and only then opens a settings screen,
 * trying the per-app page before the general list. Below API 30 the answers differ:
 * hasAllFilesAccess reports true, while the other two report false.
 */
package com.android.aluaide.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * 权限兼容工具类，用于解决 Android 11+ 文件权限问题
 */
public class PermUtil {

    /**
     * 检查是否拥有全部文件访问权限（Android 11+）
     *
     * @return true 表示已经授予 "所有文件访问权限"；在 Android 10 及以下默认返回 true（由传统动态权限控制）
     */
    public static boolean hasAllFilesAccess() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) { // Android 11 = API 30
            //Android 10及以下
            return true;
        }
        try {
            // Through reflection, a missing or failing method lands in the catch instead of
            // crashing.
            Method m = Environment.class.getMethod("isExternalStorageManager");
            Object r = m.invoke(null);
            // A null or non-Boolean result counts as not granted.
            return (r instanceof Boolean) && (Boolean) r;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 打开“所有文件访问”授权页面（Android 11+）
     * 先尝试直接跳转到本 App 的授权页，如果不支持则打开系统总页面
     *
     * @param activity 当前 Activity
     * @return true 表示已发起跳转；false 表示系统不可用或发生异常
     */
    public static boolean openAllFilesAccess(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false; // 低版本不适用
        }
        if (hasAllFilesAccess()) {
            return true; // 已授权，无需操作
        }
        try {
            // 尝试直接跳转至本应用的 "所有文件访问权限" 页面
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            // The package: scheme with this app's name points the settings page at this app's own
            // entry.
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(uri);
            activity.startActivity(intent);
            // True means only that the screen was launched, not that the user granted access;
            // check hasAllFilesAccess again once the activity resumes.
            return true;
        } catch (Throwable e) {
            // Reached when the per-app page cannot be started, for example an
            // ActivityNotFoundException from startActivity.
            try {
                // 回退方案：打开系统的 "所有文件访问权限" 总页面
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                activity.startActivity(intent);
                return true;
            } catch (Throwable ex) {
                return false; // 无法打开系统页面
            }
        }
    }

    /**
     * 检查存储相关权限是否已由 "所有文件访问权限" 覆盖
     *
     * @param activity          当前 Activity
     * @param permissionNameAry 要检查的权限数组（二维数组）
     * @return true 表示已授予所有文件访问权限且所有权限均为传统存储权限；否则 false
     */
    public static boolean checkStorageGranted(Activity activity, String[][] permissionNameAry) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false; // 低版本不适用
        }
        // 空数组不检查
        if (permissionNameAry == null || permissionNameAry.length == 0) {
            return false;
        }
        try {
            // 反射调用 Environment.isExternalStorageManager()
            Method m = Environment.class.getMethod("isExternalStorageManager");
            Object r = m.invoke(null);
            if ((r instanceof Boolean) && (Boolean) r) {
                // 已授予全部文件访问权限
                for (String[] aryItem : permissionNameAry) {
                    // A null or empty group fails the whole check, even when every other group
                    // qualifies.
                    if (aryItem == null || aryItem.length == 0) {
                        return false;
                    }
                    // Every name in every group must be a legacy storage permission. For example,
                    // {{READ_EXTERNAL_STORAGE},{CAMERA}} returns false when it reaches CAMERA.
                    for (String pNameItem : aryItem) {
                        if (!isLegacyStoragePerm(pNameItem)) {
                            return false; // 只要存在非传统存储权限就返回 false
                        }
                    }
                }
                return true;
            }
        } catch (Throwable ignored) {
            // 忽略异常，继续返回 false
        }
        return false;
    }

    /**
     * 判断一个权限是否为传统存储权限（READ/WRITE_EXTERNAL_STORAGE）
     */
    private static boolean isLegacyStoragePerm(String permName) {
        // Comparing from the constant side means a null name is simply reported as not legacy.
        return Manifest.permission.READ_EXTERNAL_STORAGE.equals(permName) ||
                Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permName);
    }
}
