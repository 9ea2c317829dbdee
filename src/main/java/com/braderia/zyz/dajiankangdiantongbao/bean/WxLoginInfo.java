/*
 * Read-only holder of an integer status and a url string.
 */
package com.braderia.zyz.dajiankangdiantongbao.bean;

public class WxLoginInfo {
    private int status;
    private String url;

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
