/*
 * Filesystem helpers that create a directory tree when missing, delete a regular file, and turn a
 * Uri into a filesystem path. checkDirPath calls createDir and returns its argument, so a caller
 * can create a path and use it in one expression.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

//文件工具类
public class FileUtil {

    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** 创建目录(如不存在)并返回该路径 */
    public static String checkDirPath(String path) {
        createDir(path);
        return path;
    }

    /**
     * Only regular files are removed; a directory or a missing path is left as it is.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Returns the Uri path itself for file or schemeless Uris. For content Uris it reads the media
     * data column. It returns null for a null Uri, any other scheme, an empty cursor or a missing
     * column.
     */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }
}
