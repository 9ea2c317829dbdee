/*
 * Creates the IWXAPI handle once when the process starts, by calling WXEntryActivity.initWeiXin
 * with WX_APP_ID, and keeps it in the public api field for other code to read.
 */
package com.braderia.zyz.dajiankangdiantongbao.app;

import android.app.Application;

import com.braderia.zyz.dajiankangdiantongbao.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class MyApp extends Application {
    /** 微信开放平台 AppID */
    public static final String WX_APP_ID = "wx0000000000000000";

    public IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        api = WXEntryActivity.initWeiXin(this, WX_APP_ID);
    }
}
