/*
 * Reads and writes booleans and strings in the private preferences file "dtb", opening it on each
 * call.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.content.Context;
import android.content.SharedPreferences;

//SharedPreferences 工具类
public class SpUtils {

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences("dtb", Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // commit blocks until the value is on disk, so a later read, even after a restart, sees
        // it; called on the UI thread it does disk IO there.
        getSp(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }
}
