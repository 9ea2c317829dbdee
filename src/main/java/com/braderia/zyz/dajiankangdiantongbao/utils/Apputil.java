/*
 * Reads this app's own version name and code from the package manager. Both go through
 * getPackageInfo, which returns null if the package is not found; the public methods then fall
 * back to an empty string or 0.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

//应用版本信息
public class Apputil {

    public static String getLocalVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * versionCode is deprecated on newer API levels, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public static int getLocalVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
