/*
 * Read-only holder whose nested DataBean carries a single wx_url string; getData returns null if
 * no data was set.
 */
package com.braderia.zyz.dajiankangdiantongbao.bean;

public class MainShareInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String wx_url;

        public String getWx_url() {
            return wx_url;
        }
    }
}
