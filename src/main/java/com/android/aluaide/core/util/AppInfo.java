/*
 * Reads this app's own install metadata from PackageManager and returns 0 when the package lookup
 * fails.
 */
package com.android.aluaide.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo {
    /**
     * 获取app最后一次更新时间
     *
     * @param context 上下文
     * @return 最后一次更新时间（时间戳）
     */
    public static long getLastUpdateTime(Context context) {
        long lastUpdateTime = 0;
        PackageManager pm = context.getPackageManager();
        try {
            //获取清单文件对应app信息
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // Milliseconds since the epoch of the most recent install or update.
            lastUpdateTime = packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup of the app's own package is logged on failure. The caller then gets 0,
            // indistinguishable from a real zero.
            e.printStackTrace();
        }
        return lastUpdateTime;
    }

    /**
     * 获取本地软件版本号
     */
    public static int getVersionCode(Context ctx) {
        int versionCode = 0;
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            // Reads the int versionCode field declared by the app's manifest.
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
