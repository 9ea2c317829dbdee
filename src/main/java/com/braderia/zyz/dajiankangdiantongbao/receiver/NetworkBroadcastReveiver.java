/*
 * On each connectivity broadcast, checks the active network and calls networkOk or networkError on
 * MainActivity. The activity is the receiving context when that context is a MainActivity, and
 * otherwise the one returned by MainActivity.getInstance.
 */
package com.braderia.zyz.dajiankangdiantongbao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.braderia.zyz.dajiankangdiantongbao.activity.MainActivity;

/**
 * 网络变化监听，通知 MainActivity 网络断开或恢复
 */
public class NetworkBroadcastReveiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // 由 MainActivity 注册，其存在期间 getInstance() 返回的就是它
        MainActivity activity = context instanceof MainActivity ? (MainActivity) context : MainActivity.getInstance();
        if (info != null && info.isConnected()) {
            activity.networkOk();
        } else {
            activity.networkError();
        }
    }
}
