/*
 * Read-only holder of a status string and a data string.
 */
package com.braderia.zyz.dajiankangdiantongbao.bean;

public class ShareBean {
    private String status;
    private String data;

    public String getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
