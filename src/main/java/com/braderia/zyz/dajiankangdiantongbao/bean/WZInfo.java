package com.braderia.zyz.dajiankangdiantongbao.bean;

/** The share data of HomeMainActivity's page: the same fields as the main page's ShareInfo. */
public class WZInfo extends ShareInfo {
}
