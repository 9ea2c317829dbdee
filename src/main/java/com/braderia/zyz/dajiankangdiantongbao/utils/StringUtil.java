/*
 * Derives an APK file name from the last path segment of an ApkInfo download URL.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import com.braderia.zyz.dajiankangdiantongbao.bean.ApkInfo;

public class StringUtil {
    /**
     * 分割字符串，提取apk名称
     * @param info bean类
     * @return 返回的apk名称
     */
    public static String spilteString(ApkInfo info){
        String start = info.getDownloadUrl();
        // With no slash, lastIndexOf gives -1 and the whole URL is returned; ".../files/app.apk"
        // yields "app.apk", and a trailing slash yields an empty string.
        int ind = start.lastIndexOf("/");
        String str = start.substring(ind+1, start.length());
        return str;
    }

}
