/*
 * Read-only holder of five strings, status, info, code, url and data, each exposed by a getter;
 * the class has no setters or constructor.
 */
package com.braderia.zyz.dajiankangdiantongbao.bean;

public class RegisteInfo {
    private String status;
    private String info;
    private String code;
    private String url;
    private String data;

    public String getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public String getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public String getData() {
        return data;
    }
}
