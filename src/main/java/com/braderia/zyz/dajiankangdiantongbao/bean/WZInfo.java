package com.braderia.zyz.dajiankangdiantongbao.bean;

public class WZInfo {
    private String title;
    private String shareUrl;
    private String descr;
    private String thumImage;

    public String getTitle() {
        return title;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getDescr() {
        return descr;
    }

    public String getThumImage() {
        return thumImage;
    }
}
