/*
 * Read-only holder of four values: an int versionCode, a boolean clearCache, and the strings
 * versionDes and downloadUrl. It has getters only.
 */
package com.braderia.zyz.dajiankangdiantongbao.bean;

public class ApkInfo {
    private int versionCode;
    private boolean clearCache;
    private String versionDes;
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isClearCache() {
        return clearCache;
    }

    public String getVersionDes() {
        return versionDes;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
