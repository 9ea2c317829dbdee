package com.braderia.zyz.dajiankangdiantongbao;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.braderia.zyz.dajiankangdiantongbao.activity.HomeMainActivity;
import com.braderia.zyz.dajiankangdiantongbao.app.MyApp;
import com.braderia.zyz.dajiankangdiantongbao.js.AndroidJs;
import com.braderia.zyz.dajiankangdiantongbao.utils.SpUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** WeChat pay and log-in, and HomeMainActivity's web shell. */
@RunWith(RobolectricTestRunner.class)
public class WeChatJobsTest {

    static final String HOME = "https://www.portal.example/home/index/index.html";

    static Intent fromWeChat(BaseResp resp) {
        return fromWeChat(resp, null);
    }

    /**
     * The intent WeChat starts this app's entry class (null: WXEntryActivity) with for a response: built
     * by the WeChat SDK's own sender (MMessageActV2, with its checksum) from the response's bundle and
     * WeChat's token.
     */
    static Intent fromWeChat(BaseResp resp, String entryClass) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entryClass;
        args.content = "weixin://sendresp?appid=" + MyApp.WX_APP_ID;
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args));
        return shadowOf(app).getNextStartedActivity();
    }

    static HomeMainActivity home() {
        return (HomeMainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), HomeMainActivity.class)
                .putExtra("url", HOME).putExtra("FLAG", "home"));
    }

    /**
     * The page's pay request goes to the app's WeChat API; a pay result, sent by WeChat to the
     * pay entry component, is told.
     */
    @Test
    public void weChatPayRequestReachesTheApi() {
        ShareJobsTest.dtb(ShareJobsTest.main()).wxPayWithGoodsList("{\"appid\":\"" + MyApp.WX_APP_ID + "\","
                + "\"partnerid\":\"1900000109\",\"prepayid\":\"wx201410272009395522657a690389285100\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"5K8264ILTKCH16CQ2502SI8ZNMTM67VS\","
                + "\"timestamp\":\"1412000000\",\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}");

        PayResp paid = new PayResp();
        paid.errCode = 0;
        Intent toPayEntry = fromWeChat(paid, BuildConfig.APPLICATION_ID + ".wxapi.WXPayEntryActivity");
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(toPayEntry, 0));
        Host.start(toPayEntry);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    /** Log-in from the page; WeChat's code is exchanged and the page loads the returned URL. */
    @Test
    public void weChatLoginExchangesTheCodeAndLoadsTheUrl() {
        HomeMainActivity home = home();
        WebView web = ShareJobsTest.web(home, R.id.home_main_ll);
        ((AndroidJs) shadowOf(web).getJavascriptInterface("dtb")).wxLogin("app_wechat");
        idleMainLooper();
        assertEquals("您还未安装微信客户端！", ShadowToast.getTextOfLatestToast());

        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "abc";
        auth.state = "app_wechat";
        Activity callback = Host.start(fromWeChat(auth));
        Host.await(() -> shadowOf(web).getLastLoadedUrl().startsWith("https://www.portal.example/home/index/main?key="));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(callback.isFinishing());
        assertEquals("abc", SpUtils.getString(home, "wx_code", ""));

        auth.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        callback = Host.start(fromWeChat(auth));
        assertTrue(callback.isFinishing());
        assertEquals("拒绝授权微信信息，登录失败", ShadowToast.getTextOfLatestToast());
    }

    /** HomeMainActivity loads its url extra, shares through the board, and exits on a double back. */
    @Test
    public void homeShellLoadsSharesAndExitsOnDoubleBack() throws InterruptedException {
        HomeMainActivity home = home();
        WebView web = ShareJobsTest.web(home, R.id.home_main_ll);
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());

        ShareJobsTest.install("com.tencent.mm");
        ((AndroidJs) shadowOf(web).getJavascriptInterface("dtb"))
                .iPhoneShare(String.format(ShareJobsTest.CARD, "https://www.portal.example/news/4.html"));
        idleMainLooper();
        shadowOf(ShareJobsTest.board("微信", "微信朋友圈", "QQ", "QQ空间")).clickOnItem(1);
        assertEquals("健康讲座\n本周六开讲\nhttps://www.portal.example/news/4.html", ShareJobsTest.sentText(home));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        Thread.sleep(2100); // the app times the double back by the wall clock
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertTrue(!home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }
}
