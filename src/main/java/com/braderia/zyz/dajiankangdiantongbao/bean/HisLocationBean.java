/*
 * Holder of a named point whose lon and lat are kept as strings. All three values are set once in
 * the constructor and only read afterwards.
 */
package com.braderia.zyz.dajiankangdiantongbao.bean;

/**
 * 导航终点
 */
public class HisLocationBean {
    private String lon;
    private String lat;
    private String name;

    public HisLocationBean(String lon, String lat, String name) {
        this.lon = lon;
        this.lat = lat;
        this.name = name;
    }

    public String getLon() {
        return lon;
    }

    public String getLat() {
        return lat;
    }

    public String getName() {
        return name;
    }
}
