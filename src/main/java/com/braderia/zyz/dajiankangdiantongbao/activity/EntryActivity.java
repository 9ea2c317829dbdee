/*
 * Launch screen that checks the network once in onCreate and, when connected, hands off to
 * MainActivity through mhandler. initPermission sets the permission flag and calls initData, which
 * either queues ENTER_HOME or shows a no-network toast and stays on this screen. The handler opens
 * MainActivity only when AUTO_ENTRY and HASPERMISSON are both true and exit has not begun, while
 * isFront, updated in onResume and onPause, limits the poor-network toast to when the screen is
 * visible. Back presses use a two-second double-press window to close the whole app through
 * AppManager.
 */
package com.braderia.zyz.dajiankangdiantongbao.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;

import com.braderia.zyz.dajiankangdiantongbao.R;
import com.braderia.zyz.dajiankangdiantongbao.app.AppManager;
import com.braderia.zyz.dajiankangdiantongbao.base.BaseEntryActivity;
import com.braderia.zyz.dajiankangdiantongbao.utils.NetworkUtils;
import com.braderia.zyz.dajiankangdiantongbao.utils.StatusBarUtil;
import com.braderia.zyz.dajiankangdiantongbao.utils.ToastUtil;

public class EntryActivity extends BaseEntryActivity {

    private static final String TAG = "EntryActivity";
    private static final int ENTER_HOME = 1012;
    private static final int NET_LISTENER = 1014;
    private static final int web_no = 2;
    /** 判断网络*/
    private static boolean web_state = false;
    /** 判断自动跳转*/
    private static boolean AUTO_ENTRY = true;
    /** 判断权限*/
    private static boolean HASPERMISSON = false;
    /**
     * 判断时间
     */
    private long exitTime = System.currentTimeMillis();
    /** 退出本页*/
    private boolean isFinsh = false;
    /** 显示网页**/
    private String normalUrl = "http://www.sample-app.example/";
    private boolean isFront = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_entry);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Registered with AppManager so AppExit can close it; onDestroy removes it again.
        AppManager.getAppManager().addActivity(this);
        web_state = NetworkUtils.hasNetWorkConnection(getApplicationContext());
        initPermission();
    }

    private void initPermission() {
        // Sets the flag that ENTER_HOME requires before enterHome runs.
        HASPERMISSON = true;
        initData();
    }


    /**
     *  启动页返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // exitTime starts at construction time, so a back press within 2000 ms of opening exits at
            // once. Otherwise the first press shows the hint and restarts the window, and a second
            // press within 2 s exits.
            if(System.currentTimeMillis() - exitTime>2000){
                ToastUtil.showToast(this, "连续按2次退出");
                exitTime = System.currentTimeMillis();
            }else{
                // Stops a still-queued ENTER_HOME from opening MainActivity after exit.
                isFinsh = true;
                AppManager.getAppManager().AppExit(this);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private void enterHome() {
        if (!isFinsh) {
            Intent intent = new Intent(EntryActivity.this,MainActivity.class);
            startActivity(intent);
            // A zero transition removes the switch animation, and finish takes the launch screen
            // off the back stack, so back from MainActivity does not return here.
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from AppManager's list before the framework tears it down.
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    private void initData() {
        if(web_state){
            // Queued with no delay rather than calling enterHome directly, so the switch happens
            // after onCreate has returned.
            mhandler.sendMessage(getMessage(ENTER_HOME));
        }else{
            // Without a connection nothing is queued, and this class does not check the network
            // again, so the screen stays until the user leaves it.
            ToastUtil.showToastCenter(this, "您当前网络没有连接，请连接网络");
        }
    }

    private void log(String msg) {
        Log.e("aaa",msg);
    }

    /**
     * Created during field initialization on the main thread, so messages run on the main looper;
     * returning false lets Handler also call its own handleMessage, which does nothing by default.
     */
    public Handler mhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ENTER_HOME:
                    // 允许自动跳转且已有权限时进入主页
                    if(AUTO_ENTRY && HASPERMISSON){
                        enterHome();
                    }
                    break;
                case NET_LISTENER:
                    // isFront is true only between onResume and onPause, so the toast is dropped
                    // when the screen is in the background.
                    if(isFront){
                        ToastUtil.showToastBig(EntryActivity.this, "您当前的环境网络较差");
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 获取Message
     */
    private Message getMessage(int what){
        // Message.obtain reuses a pooled message instead of allocating one; the handler only reads
        // what.
        Message msg =Message.obtain();
        msg.what = what;
        return msg;
    }

    /**
     * checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum is
     * 0 only when both checks pass, -1 when one fails and -2 when both fail.
     */
    private int checkPermission() {
        int read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int write = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return read+write;
    }

    private void permissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.show_img);
        builder.setMessage("用户拒绝了授权，请重新授权");
        builder.setPositiveButton("重新授权", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                resetApp();
            }
        });
        builder.show();
    }

    private void resetApp() {
        // Builds the app's own launcher intent; CLEAR_TOP clears activities above an existing
        // instance of the launch activity.
        Intent LaunchIntent = getPackageManager()
                .getLaunchIntentForPackage(getApplication().getPackageName());
        LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(LaunchIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }
}
