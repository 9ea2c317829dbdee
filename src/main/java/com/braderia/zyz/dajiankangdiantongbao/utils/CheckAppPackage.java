/*
 * Tests whether a given package is installed by asking the package manager for its info.
 * NameNotFoundException means it is absent, and any successful lookup counts as installed.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.content.Context;
import android.content.pm.PackageManager;

//检查第三方应用是否安装
public class CheckAppPackage {

    public static boolean isAliPayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
