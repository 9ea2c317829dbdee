/*
 * Read-only holder of status, info and data, all kept as strings and each exposed by a getter.
 */
package com.braderia.zyz.dajiankangdiantongbao.bean;

public class LoginInfo {
    private String status;
    private String info;
    private String data;

    public String getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public String getData() {
        return data;
    }
}
