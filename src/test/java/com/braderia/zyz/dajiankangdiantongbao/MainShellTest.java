/*
 * Robolectric tests that drive MainActivity as a web shell. Each test reads the WebView back as
 * the first child of fl_main, and the bridge as the object registered on it under "dtb". The shell
 * and started helpers launch the screen and run the main looper for three seconds; shell first
 * stores the AgreePolicy flag so that no consent dialog appears. The tests then call the
 * WebViewClient and WebChromeClient callbacks by hand and check history, routing, the video
 * layout, the offline page, consent and cookies.
 */
package com.braderia.zyz.dajiankangdiantongbao;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braderia.zyz.dajiankangdiantongbao.activity.MainActivity;
import com.braderia.zyz.dajiankangdiantongbao.utils.JavaScriptInterface;
import com.braderia.zyz.dajiankangdiantongbao.utils.MD5Util;
import com.braderia.zyz.dajiankangdiantongbao.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** MainActivity, the web shell: its page, the bridge `dtb`, routing, video, offline page, consent. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    /**
     * The shell is expected to load this asset URL first and to return to it for the portal's home
     * route. Tests compare WebView URLs with it as plain strings.
     */
    static final String HOME = "file:///android_asset/main.html";
    /**
     * Robolectric gives each test a fresh application, so flags that SpUtils stores do not carry
     * over from one test to the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** MainActivity past its splash, with the privacy consent given on an earlier run. */
    static MainActivity shell() {
        // The flag is written before launch, so the screen treats consent as already given. As the
        // consent test shows, it then goes straight to the storage permission request.
        SpUtils.putBoolean(RuntimeEnvironment.getApplication(), "AgreePolicy", true);
        return started();
    }

    static MainActivity started() {
        MainActivity main = (MainActivity) Host.start(
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Three seconds of main-looper time let posted startup work run before a test looks for
        // the WebView or the bridge.
        idleMainLooper(3, TimeUnit.SECONDS);
        return main;
    }

    static WebView web(MainActivity main) {
        // The WebView must be child 0 of fl_main; if another view came first, this cast would
        // fail.
        return (WebView) ((ViewGroup) main.findViewById(R.id.fl_main)).getChildAt(0);
    }

    static JavaScriptInterface bridge(MainActivity main) {
        // The shadow returns the object registered under "dtb", or null if nothing was attached
        // under that name.
        return (JavaScriptInterface) shadowOf(web(main)).getJavascriptInterface("dtb");
    }

    private static void back(MainActivity main) {
        // Calling onKeyDown directly skips key dispatch, so each call is exactly one back press as
        // the shell sees it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void shellLoadsItsHomePageWithBridgeAndBackWalksHistoryThenExits() throws Exception {
        MainActivity main = shell();
        WebView web = web(main);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(HOME, shadow.getLastLoadedUrl());
        assertNotNull(bridge(main));
        // Blocking mixed content means an https page cannot load http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        try (InputStream in = main.getAssets().open("main.html")) {
            // The \A delimiter makes Scanner return the whole asset as one string. The loop checks
            // that the page defines each function or object that the shell's Java side calls into.
            String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            for (String called : new String[]{"function changeContextVal()", "function showWechatLogin()",
                    "function closeShade()", "var navtiveApp = { take: function"}) {
                assertTrue(called, page.contains(called));
            }
        }

        String page = "https://www.portal.example/news/1.html";
        String hop = "https://www.portal.example/login?redirect=1";
        // History ends as HOME, page, hop, hop, with the login redirect appearing twice, as a
        // redirect would leave it.
        for (String url : new String[]{HOME, page, hop, hop}) {
            shadow.pushEntryToHistory(url);
        }
        WebViewClient client = shadow.getWebViewClient();
        // Before each back press the client is told that the current page finished, as a real
        // WebView would report it.
        client.onPageFinished(web, hop);
        back(main);
        // One back press from hop moves past both hop entries and lands on page, two history steps
        // back rather than one.
        assertEquals("the redirect's duplicate is skipped", page, web.getUrl());
        client.onPageFinished(web, page);
        back(main);
        assertEquals(HOME, web.getUrl());
        client.onPageFinished(web, HOME);
        Thread.sleep(1100); // exit() measures 1 s by the wall clock, from the screen's creation on
        // On HOME, the first back press only shows the exit toast and the screen keeps running. A
        // second press soon after finishes it.
        back(main);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    /** The page's file input: the chooser offers the camera, which may write the picture through the app's
     *  provider; the page gets that picture. */
    @Test
    public void fileInputOffersTheCameraAWritablePictureThatThePageGets() {
        // A fake camera activity is registered for ACTION_IMAGE_CAPTURE, so the shell finds a
        // camera and adds a capture intent to the chooser.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // a device's layout: the public folders lie in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        MainActivity main = shell();
        Uri[][] picked = new Uri[1][];
        // The callback stores the Uri array that the shell hands back. Null is passed for the
        // FileChooserParams.
        shadowOf(web(main)).getWebChromeClient().onShowFileChooser(web(main), uris -> picked[0] = uris, null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The capture intent is the first of the chooser's initial intents. Its output Uri is the
        // file the camera would write.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertTrue((capture.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // RESULT_OK with no data intent stands for a camera that wrote only to the output Uri. The
        // shell must therefore answer with that Uri.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, picked[0]);
    }

    @Test
    public void consentShowsOnFirstRunAgreeStoresItAndAsksPermissionsDeclineLeaves() {
        // Without the stored flag, startup shows the consent dialog.
        MainActivity first = started();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Declining finishes the screen and leaves the flag unset, so the next start asks again.
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        assertTrue(first.isFinishing());
        assertFalse(SpUtils.getBoolean(app, "AgreePolicy", false));

        // A second start builds a new dialog instead of reusing the first.
        MainActivity second = started();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(consent, again);
        // Agreeing stores the flag and requests the storage write permission.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertTrue(SpUtils.getBoolean(app, "AgreePolicy", false));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(second).getLastRequestedPermission().requestedPermissions[0]);

        // With the flag stored, the latest dialog is still the agreed one. The storage permission
        // is requested again anyway.
        MainActivity third = started();
        assertSame("no consent dialog on the next start", again, ShadowDialog.getLatestDialog());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(third).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void pageRoutingSendsHomeToTheShellAvatarToTheSheetOtherSchemesOutAndLogoutClearsCookies() {
        MainActivity main = shell();
        WebView web = web(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A news page is loaded first, so the home route below is taken from a page other than the
        // shell's own.
        web.loadUrl("https://www.portal.example/news/1.html");
        // The portal's home route is intercepted (true) and replaced by the HOME asset.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.portal.example/home/index/index.html"));
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());

        // The portrait route is intercepted and opens a sheet with the upload, camera and album
        // options once the looper runs.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.portal.example/member/personal/portrait.html"));
        idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(Host.texts(sheet.getWindow().getDecorView()).containsAll(
                Arrays.asList("上传头像", "拍照", "从相册选择")));

        // Other portal pages return false and are left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.portal.example/news/2.html"));
        // Non-web schemes are intercepted and handed to the system as ACTION_VIEW with the same
        // URI.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4000000000"));
        Intent out = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("tel:4000000000", out.getDataString());

        // The cookie's name is the MD5 of a fixed string. getWebCookie returns only its value.
        main.setCookies(main, MD5Util.md5("dtb315") + "=shell_session");
        assertEquals("shell_session", MainActivity.getWebCookie());
        client.shouldOverrideUrlLoading(web, "https://www.portal.example/common/logout");
        // After logout the cookie reads as an empty string, not null.
        assertEquals("", MainActivity.getWebCookie());
    }

    @Test
    public void fullScreenVideoTurnsWithALandscapeVideoAndHidingRestoresPortrait() {
        MainActivity main = shell();
        WebChromeClient chrome = shadowOf(web(main)).getWebChromeClient();
        View video = new View(main);
        final boolean[] hidden = {false};
        // The callback records that the shell asked the video to leave full screen.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        idleMainLooper();
        View full = main.findViewById(R.id.fl_video_full);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertSame(full, video.getParent());
        // While the video is full screen, the page container is hidden, the window is full screen
        // and the orientation stays portrait.
        assertEquals(View.GONE, main.findViewById(R.id.fl_main).getVisibility());
        int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        assertEquals(fullscreen, main.getWindow().getAttributes().flags & fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        // The landscape argument switches to sensor orientation so the device can turn.
        bridge(main).videoPlayMode("横屏");
        idleMainLooper();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());

        // Hiding reverses every step: the video container is hidden, the page is shown again, the
        // full-screen flag is cleared, portrait is restored and the callback is invoked.
        chrome.onHideCustomView();
        assertEquals(View.GONE, full.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_main).getVisibility());
        assertEquals(0, main.getWindow().getAttributes().flags & fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertTrue(hidden[0]);
    }

    @Test
    public void lostNetworkShowsTheErrorPageWhichReloadsAndNetworkBackShowsThePage() {
        MainActivity main = shell();
        WebView web = web(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String url = "https://www.portal.example/news/1.html";
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored later in the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the connectivity broadcast to the shell's receiver before the
        // page-finish call.
        idleMainLooper();
        // The offline state takes effect on page finish: the error view replaces the page.
        client.onPageFinished(web, url);
        assertEquals(View.VISIBLE, main.findViewById(R.id.wifi_error).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fl_main).getVisibility());
        main.findViewById(R.id.reload_webview).performClick();
        // The reload button reloads the WebView exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleMainLooper();
        // Once the network is back, the next page finish hides the error view again.
        client.onPageFinished(web, url);
        assertEquals(View.GONE, main.findViewById(R.id.wifi_error).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_main).getVisibility());
    }

    @Test
    public void safetyExitRemovesTheLogInCookie() {
        MainActivity main = shell();
        main.setCookies(main, MD5Util.md5("dtb315") + "=shell_session");
        assertEquals("shell_session", MainActivity.getWebCookie());
        // safetyExit clears the same log-in cookie, and it reads as empty afterwards.
        bridge(main).safetyExit();
        assertEquals("", MainActivity.getWebCookie());
    }

    @Test
    public void bridgeGivesTheWeChatCodeToastsAndCopies() {
        MainActivity main = shell();
        JavaScriptInterface dtb = bridge(main);
        // With nothing stored, wxLog returns the key name itself, "wx_code".
        assertEquals("wx_code", dtb.wxLog());
        SpUtils.putString(main, "wx_code", "shell_code");
        assertEquals("shell_code", dtb.wxLog());
        dtb.showWith("已收藏");
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        // copyText puts the exact text on the primary clip, first item.
        dtb.copyText("邀请码 shell_8848");
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("邀请码 shell_8848", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
