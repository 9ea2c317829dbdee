/*
 * Measures and empties the app's internal cache directory, and also its external cache directory
 * when external storage is mounted. Both walks are recursive. getTotalCacheSize adds up file
 * lengths and formats the sum through getFormatSize. clearAllCache deletes the contents but keeps
 * the cache directories themselves.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

//缓存大小与清理
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteChildren(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteChildren(context.getExternalCacheDir());
        }
    }

    /**
     * A null or missing path counts as 0, and a directory that cannot be listed adds nothing.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children are removed before their parent, because File.delete fails on a directory
            // that is not empty.
            deleteChildren(f);
            f.delete();
        }
    }

    private static String getFormatSize(double size) {
        double kb = size / 1024;
        // Anything under 1024 bytes is reported as 0K.
        if (kb < 1) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        int i = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches TB; for example,
        // 5,242,880 bytes becomes 5120 KB and then 5 MB.
        while (kb >= 1024 && i < units.length - 1) {
            kb = kb / 1024;
            i++;
        }
        // Rounds half-up to two decimals, then drops trailing zeros, so 1.50 becomes 1.5 and 5.00
        // becomes 5, giving "5MB".
        return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + units[i];
    }
}
