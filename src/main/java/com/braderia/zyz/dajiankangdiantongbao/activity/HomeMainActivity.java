/*
 * Hosts a web page in an AgentWeb view, loading the address passed in the "url" extra and linking
 * page scripts to native sharing and WeChat login. Page calls reach jsCallListener, which sends
 * the share flag to umShare and the login flag to weixinLogin. Login outcomes arrive as
 * WxLoginInfo events on EventBus, registered in onStart and dropped in onDestroy, and on success
 * the returned URL is loaded. MyWebViewClient handles link and phone navigation and SSL errors,
 * and calls page JS functions after each load. Back steps through web history first and only then
 * falls to the two-second double-press exit.
 */
package com.braderia.zyz.dajiankangdiantongbao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.braderia.zyz.dajiankangdiantongbao.R;
import com.braderia.zyz.dajiankangdiantongbao.app.AppManager;
import com.braderia.zyz.dajiankangdiantongbao.app.MyApp;
import com.braderia.zyz.dajiankangdiantongbao.base.BaseEntryActivity;
import com.braderia.zyz.dajiankangdiantongbao.bean.WZInfo;
import com.braderia.zyz.dajiankangdiantongbao.bean.WxLoginInfo;
import com.braderia.zyz.dajiankangdiantongbao.js.AndroidJs;
import com.braderia.zyz.dajiankangdiantongbao.model.AgentWebInstance;
import com.braderia.zyz.dajiankangdiantongbao.model.Share;
import com.braderia.zyz.dajiankangdiantongbao.utils.ToastUtil;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IVideo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeMainActivity extends BaseEntryActivity implements IVideo {
    /** Flag */
    private static String flag = "normal";
    private MyApp app;

    /** 判断页面加载*/
    private boolean mIsPageLoading;
    private AgentWeb mAgentWeb;
    /**
     * 友盟分享
     */
    private Share share;

    /**
     * Starts at construction time, so a back press on the first page within two seconds of opening
     * exits at once.
     */
    private long exitTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApp) getApplication();
        setContentView(R.layout.activity_home_main);
        initBarColor(R.color.statusBarColor);
        AppManager.getAppManager().addActivity(this);
        initWebView();
    }

    private void initWebView() {
        // getUrl runs as an argument, so flag is set from the intent before the AgentWeb is built.
        mAgentWeb = AgentWebInstance.getCommonAgentWeb(this,
                (LinearLayout) findViewById(R.id.home_main_ll), new MyWebViewClient(), getUrl(), new AndroidJs.JsCallBackListener() {
                    @Override
                    public void jsCallListener(String flag, String data) {
                        // This flag is the callback parameter and hides the static field of the
                        // same name.
                        if (flag.equals(AndroidJs.shareFlag)) {
                            umShare(data);
                        }else if (flag.equals(AndroidJs.wxLogFlag)) {
                            weixinLogin(app.api);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 友盟分享回调
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private String getUrl(){
        flag = getIntent().getStringExtra("FLAG");
        return getIntent().getStringExtra("url");
    }

    public void weixinLogin(IWXAPI api) {
        // Without the client installed, only a toast shows and no request is sent; the scope asks
        // for user info and state is a fixed marker string.
        if (!api.isWXAppInstalled()) {
            ToastUtil.showToast(this, "您还未安装微信客户端！");
        }else {
            // send oauth request
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "app_wechat";
            api.sendReq(req);
        }
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
    }

    @Override
    public void onHideCustomView() {

    }

    @Override
    public boolean isVideoState() {
        return false;
    }

    /**
     * 友盟分享
     */
    public void umShare(String string) {
        // A null parse result skips sharing; Share is created once on first use and reused
        // afterwards.
        WZInfo wzInfo = parseJson(string, WZInfo.class);
        if (null == share) {
            share = new Share(this);
        }
        if (null != wzInfo) {
            share.shareInfo(wzInfo);
        }
    }

    private void log(String msg) {
        Log.e("aaa",msg);
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns false so the WebView loads the page, after http and https links are also
            // passed to loadUrl; tel: links open through ACTION_VIEW and return true so the
            // WebView does not load them, and other schemes return false.
            boolean fg = false;
            if (!mIsPageLoading) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    fg = true;
                }
            }
            return fg;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            log("跳转URl="+url);
            mIsPageLoading = true;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mIsPageLoading = false;
            // After each finished load with a non-empty URL that lacks the excluded host string,
            // page functions are called; post runs them after the current callback returns.
            if (!TextUtils.isEmpty(url) && !url.contains("//mclient.alipay.com")) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // showWechatLogin is called only when the running package name equals this
                        // exact string.
                        if("com.braderia.zyz.zixuntong".equals(getPackageName())) {
                            mAgentWeb.getJsAccessEntrace().quickCallJs("showWechatLogin");
                        }
                        mAgentWeb.getJsAccessEntrace().quickCallJs("changeContextVal");
                    }
                });
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时不继续加载
            handler.cancel();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // back() returns true when it stepped back in web history; only false falls through to
            // the exit check.
            if (!mAgentWeb.back()) {
                exit();
            }
        } else {
            flag =super.onKeyDown(keyCode, event);
        }
        return flag;
    }


    public void exit() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtil.showToast(this, "再按一次退出");
            exitTime = System.currentTimeMillis();
        } else {
            AppManager.getAppManager().AppExit(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the activity returns to the foreground, and EventBus throws if
        // the same subscriber registers twice, so the check keeps it to one registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * 微信登入信息反馈
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxLogin(WxLoginInfo wxLoginInfo) {
        // Only status 1 counts as success and loads the returned URL in the same web view; any
        // other value shows a failure toast.
        if (wxLoginInfo.getStatus() == 1) {
            ToastUtil.showToast(this, "登录成功");
            mAgentWeb.getUrlLoader().loadUrl(wxLoginInfo.getUrl());
        }else {
            ToastUtil.showToast(this, "授权失败");
        }
    }
}
