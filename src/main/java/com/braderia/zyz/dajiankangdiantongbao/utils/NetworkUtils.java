/*
 * Reads the active network from the connectivity service to answer whether a connection exists and
 * whether it is Wi-Fi or another type.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

//网络状态
public class NetworkUtils {

    public static boolean hasNetWorkConnection(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    /** 0 无网络, 1 WIFI, 2 移动网络 */
    public static int getAPNType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than Wi-Fi, Ethernet included, is reported as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
