/*
 * Read-only holder of an integer code and a nested DataBean, which carries an android_image string
 * and a url string. There are no setters or constructors, only getters.
 */
package com.braderia.zyz.dajiankangdiantongbao.base;

public class PicInfo {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String android_image;
        private String url;

        public String getAndroid_image() {
            return android_image;
        }

        public String getUrl() {
            return url;
        }
    }
}
