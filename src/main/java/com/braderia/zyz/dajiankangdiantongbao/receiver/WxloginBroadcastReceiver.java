/*
 * Shows a short login-result toast for a received broadcast: result extra 1 means success; any
 * other value, including the default 0 for a missing extra, means failure.
 */
package com.braderia.zyz.dajiankangdiantongbao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class WxloginBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int loginResult = intent.getIntExtra("result", 0);
        if(loginResult == 1){
            Toast.makeText(context,"微信登录成功",Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(context, "微信登录失败",Toast.LENGTH_SHORT).show();
        }
    }
}
