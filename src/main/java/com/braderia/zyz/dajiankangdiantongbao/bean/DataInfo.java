/*
 * Read-only holder of a nickname string and a head_img string, exposed only by getters.
 */
package com.braderia.zyz.dajiankangdiantongbao.bean;

public class DataInfo {
    private String nickname;
    private String head_img;

    public String getNickname() {
        return nickname;
    }

    public String getHead_img() {
        return head_img;
    }
}
