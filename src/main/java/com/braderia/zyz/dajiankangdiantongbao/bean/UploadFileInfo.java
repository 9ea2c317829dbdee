/*
 * Read-only holder of a single integer code.
 */
package com.braderia.zyz.dajiankangdiantongbao.bean;

public class UploadFileInfo {
    private int code;

    public int getCode() {
        return code;
    }
}
