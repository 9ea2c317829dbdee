package com.braderia.zyz.dajiankangdiantongbao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.braderia.zyz.dajiankangdiantongbao.activity.MainActivity;
import com.braderia.zyz.dajiankangdiantongbao.utils.JavaScriptInterface;
import com.braderia.zyz.dajiankangdiantongbao.utils.MD5Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Sharing from the pages: the share boards, the home-page share, share points, WeChat's share callback. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    static final String CARD = "{\"title\":\"健康讲座\",\"shareUrl\":\"%s\",\"descr\":\"本周六开讲\",\"thumImage\":\"\"}";

    /** MainActivity as started with no session. */
    static MainActivity main() {
        CookieManager.getInstance().removeAllCookies(null);
        return (MainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static WebView web(Activity activity, int parent) {
        return (WebView) ((ViewGroup) activity.findViewById(parent)).getChildAt(0);
    }

    /** The bridge object MainActivity registered on its WebView, as the page reaches it. */
    static JavaScriptInterface dtb(Activity main) {
        return (JavaScriptInterface) shadowOf(web(main, R.id.fl_main)).getJavascriptInterface("dtb");
    }

    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Clicks the view showing the given text in a dialog. */
    static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text.contentEquals(((TextView) view).getText())) {
                view.performClick();
                idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no '" + text + "' in the dialog");
    }

    static AlertDialog board(String... platforms) {
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(board.isShowing());
        String[] items = new String[shadowOf(board).getItems().length];
        for (int i = 0; i < items.length; i++) {
            items[i] = shadowOf(board).getItems()[i].toString();
        }
        assertArrayEquals(platforms, items);
        return board;
    }

    static String sentText(Activity from) {
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Logs the seeded user 13800000002 in at the backend replacement (password log-in) and sets the
     * session key as the cookie MainActivity's LOGIN_CODE branch sets; returns the key.
     */
    static String logIn() throws Exception {
        String token = MD5Util.BASE64(MD5Util.BASE64(System.currentTimeMillis() / 1000
                + MD5Util.MD5("healthportal.example")));
        FormBody form = new FormBody.Builder().add("type", "1").add("token", token)
                .add("url", "https://www.healthportal.example").add("username", "tester")
                .add("password", "test1234").build();
        Request request = new Request.Builder().url("https://www.healthportal.example/rest/logins")
                .header("token", token).post(form).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject reply = new JSONObject(response.body().string());
            assertEquals(reply.toString(), "1", reply.getString("status"));
            String key = reply.getString("data");
            CookieManager.getInstance().setCookie(".portal.example", MD5Util.md5("dtb315") + "=" + key);
            return key;
        }
    }

    static String uniqueUrl() {
        return "https://www.portal.example/share_" + UUID.randomUUID() + ".html";
    }

    /**
     * iPhoneShare opens the four-platform board; WeChat gets the card; wxShare has WeChat/Moments
     * only, and its points go to its own card's link, not to an earlier board's.
     */
    @Test
    public void pageShareHandsTheCardToTheChosenApp() throws Exception {
        MainActivity main = main();
        install("com.tencent.mm");
        dtb(main).iPhoneShare(String.format(CARD, "https://www.portal.example/news/1.html"));
        idleMainLooper();
        shadowOf(board("微信", "微信朋友圈", "QQ", "QQ空间")).clickOnItem(0);
        assertEquals("健康讲座\n本周六开讲\nhttps://www.portal.example/news/1.html", sentText(main));

        dtb(main).wxShare(String.format(CARD, "https://www.portal.example/news/2.html"));
        idleMainLooper();
        shadowOf(board("微信", "微信朋友圈")).clickOnItem(1);
        assertEquals("健康讲座\nhttps://www.portal.example/news/2.html", sentText(main));

        dtb(main).iPhoneShare(String.format(CARD, "https://www.portal.example/news/3.html"));
        idleMainLooper();
        shadowOf(board("微信", "微信朋友圈", "QQ", "QQ空间")).clickOnItem(2);
        idleMainLooper();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        logIn();
        String shared = uniqueUrl();
        dtb(main).iPhoneShare(String.format(CARD, uniqueUrl()));
        idleMainLooper();
        board("微信", "微信朋友圈", "QQ", "QQ空间").cancel();
        dtb(main).wxShare(String.format(CARD, shared));
        idleMainLooper();
        shadowOf(board("微信", "微信朋友圈")).clickOnItem(0);
        Host.await(() -> "分享成功，学分+1".equals(ShadowToast.getTextOfLatestToast()));
        dtb(main).iPhoneShare(String.format(CARD, shared));
        idleMainLooper();
        shadowOf(board("微信", "微信朋友圈", "QQ", "QQ空间")).clickOnItem(0);
        Host.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())); // already credited
    }

    /** mainShare asks to log in without a session; with one, the backend's wx_url is shared. */
    @Test
    public void homePageShareNeedsASessionThenSharesTheServersLink() throws Exception {
        MainActivity main = main();
        dtb(main).mainShare("https://www.portal.example/home/index/main.html");
        idleMainLooper();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(ask.getWindow().getDecorView()).contains("使用分享功能需要前往登录"));
        click(ask, "立即前往");
        assertEquals("https://www.portal.example/home/common/index.html?login_form=1&url=",
                shadowOf(web(main, R.id.fl_main)).getLastLoadedUrl());

        logIn();
        install("com.tencent.mm");
        dtb(main).mainShare("https://www.portal.example/home/index/main.html");
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(board("微信", "微信朋友圈", "QQ", "QQ空间")).clickOnItem(0);
        assertEquals("慧联网·点通宝首页\n---来自慧联网·点通宝综合服务平台\n"
                + "https://www.portal.example/home/index/main.html?share_uid=13800000002", sentText(main));
        Host.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享成功"));
    }

    /** A share reported to the app earns points once per link; the same link again only says so. */
    @Test
    public void sharePointsAreGivenOncePerLink() throws Exception {
        MainActivity main = main();
        logIn();
        install("com.tencent.mm");
        String url = uniqueUrl();
        for (String toast : new String[]{"分享成功，学分+1", "分享成功"}) {
            dtb(main).iPhoneShare(String.format(CARD, url));
            idleMainLooper();
            shadowOf(board("微信", "微信朋友圈", "QQ", "QQ空间")).clickOnItem(0);
            Host.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** WeChat's share callback reports points for the pending link, else says "分享成功"; it closes. */
    @Test
    public void weChatShareCallbackReportsPointsOrSuccess() throws Exception {
        MainActivity main = main();
        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        ok.errCode = 0;
        Activity callback = Host.start(WeChatJobsTest.fromWeChat(ok));
        assertTrue(callback.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        logIn();
        dtb(main).iPhoneShare(String.format(CARD, uniqueUrl()));
        idleMainLooper();
        callback = Host.start(WeChatJobsTest.fromWeChat(ok));
        assertTrue(callback.isFinishing());
        Host.await(() -> "分享成功，学分+1".equals(ShadowToast.getTextOfLatestToast()));
    }
}
