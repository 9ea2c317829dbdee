/*
 * Shows an about screen with the app version and current cache size, and sends taps on its rows to
 * a dial dialog, two policy pages or a cache-clear confirmation. onCreate sets up the status bar,
 * then initView binds the views, fills in the version and cache text, and registers this activity
 * as the one click listener for every row. Clearing the cache runs from the dialog button on the
 * UI thread, then posts CLEANCACHE to mHandler, which reads the cache size again and refreshes
 * tvCache.
 */
package com.braderia.zyz.dajiankangdiantongbao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braderia.zyz.dajiankangdiantongbao.R;
import com.braderia.zyz.dajiankangdiantongbao.utils.Apputil;
import com.braderia.zyz.dajiankangdiantongbao.utils.DataCleanManager;
import com.braderia.zyz.dajiankangdiantongbao.utils.StatusBarUtil;
import com.braderia.zyz.dajiankangdiantongbao.view.IosAlertDialog;

/**
 * 关于
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Message code that mHandler matches to refresh the cache label; it only has to differ from
     * any other what value sent to that handler.
     */
    private static final int CLEANCACHE = 666;
    private ImageView ivBack;
    private TextView tvVersion;
    private TextView tvCustomer;
    private TextView tvUser;
    private TextView tvPrivacy;
    private TextView tvClearCache;
    private TextView tvCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        //状态栏
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        // When setStatusBarDarkTheme returns false, the bar gets a translucent black color
        // instead; an alpha of 0x55 is 85 of 255, about one third opaque.
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        initView();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        tvCustomer = (TextView) findViewById(R.id.tv_customer);
        tvUser = (TextView) findViewById(R.id.tv_user);
        tvPrivacy = (TextView) findViewById(R.id.tv_privacy);
        tvClearCache = (TextView) findViewById(R.id.tv_clear_cache);
        tvCache = (TextView) findViewById(R.id.tv_cache);
        //版本号
        String version = Apputil.getLocalVersionName(getApplication());
        tvVersion.setText(version);
        //当前缓存
        try {
            // getTotalCacheSize is declared to throw; if it does, the label keeps its layout text
            // and the screen still opens.
            String cache = DataCleanManager.getTotalCacheSize(this);
            tvCache.setText(cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //事件
        ivBack.setOnClickListener(this);
        tvCustomer.setOnClickListener(this);
        tvUser.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvClearCache.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intentPrivacy;
        // Dispatches every click registered in initView by view id; any other id reaches default
        // and is ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_customer:
                // Only shows the dialog; dialing happens in callCustomer after the positive button
                // is pressed, and setCancelable(false) means only the two buttons close it.
                IosAlertDialog.getInstance(this).setGone().setTitle("客服电话").setMsg("400-000-0000").setNegativeButton("取消", null).setPositiveButton("呼叫", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callCustomer();
                    }
                }).setCancelable(false).show();
                break;
            case R.id.tv_user:
                // The variable named intentPrivacy opens ProtocolActivity for the user row, while
                // the privacy row below opens RegisterPolicyActivity with a page address.
                intentPrivacy = new Intent(this, ProtocolActivity.class);
                startActivity(intentPrivacy);
                break;
            case R.id.tv_privacy:
                Intent intentUser = new Intent(this, RegisterPolicyActivity.class);
                // RegisterPolicyActivity reads the page to show from the "loadUrl" extra key.
                intentUser.putExtra("loadUrl", "https://www.sample-app.example/home/index/privacy_policy");
                startActivity(intentUser);
                break;
            case R.id.tv_clear_cache:
                IosAlertDialog.getInstance(this).setGone().setTitle("清理缓存").setMsg("确认要清理缓存吗？").setNegativeButton("取消", null).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearCache();
                    }
                }).setCancelable(false).show();
                break;
            default:
                break;
        }

    }

    /**
     * 拨打电话
     */
    private void callCustomer() {
        // ACTION_DIAL only fills the dialer with the number and the user still places the call, so
        // no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 清理缓存
     */
    private void clearCache() {
        DataCleanManager.clearAllCache(this);
        // The label is refreshed through mHandler, so the update runs on a later pass of the main
        // loop, after clearAllCache has returned.
        mHandler.sendEmptyMessage(CLEANCACHE);
    }

    /**
     * 修改缓存
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CLEANCACHE:
                    // If the size cannot be read, cache stays null and setText(null) leaves the
                    // label empty.
                    String cache = null;
                    try {
                        cache = DataCleanManager.getTotalCacheSize(AboutActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tvCache.setText(cache);
                    break;
            }
        }
    };

}
