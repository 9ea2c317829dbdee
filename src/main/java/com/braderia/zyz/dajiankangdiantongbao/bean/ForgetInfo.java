/*
 * Read-only holder of a status string and an info string.
 */
package com.braderia.zyz.dajiankangdiantongbao.bean;

public class ForgetInfo {
    private String status;
    private String info;

    public String getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }
}
