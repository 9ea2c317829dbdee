/*
 * Robolectric tests of the shell's media and sharing jobs: avatar upload, live push, map
 * navigation, image share and save, payment pages, and which screen owns a dialog. Screens and
 * installed apps come from ShareJobsTest helpers, and user answers are simulated. grantRequested
 * grants permissions, receiveResult returns activity results, and ShareJobsTest.click presses
 * dialog buttons by label. Results that arrive later are waited for with Host.await. Files saved
 * to the gallery are measured by count growth in the folder.
 */
package com.braderia.zyz.dajiankangdiantongbao;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braderia.zyz.dajiankangdiantongbao.activity.MainActivity;
import com.braderia.zyz.dajiankangdiantongbao.utils.JavaScriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Avatar upload, live push, map navigation, image share and save, Alipay pages. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /** An 8x8 red PNG. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mO4YGCAFTEMLQkA2ntMAZZ5tYQAAAAASUVORK5CYII=";

    /** The user grants exactly the permissions the app last asked for; the system reports it back. */
    static void grantRequested(MainActivity main, String... expected) {
        // The last request must ask for exactly the expected permissions, in order. The shadow app
        // is then granted them, so later checks also pass.
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(expected, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(expected);
        // new int[n] is all zeros, and PERMISSION_GRANTED is 0, so every permission is reported as
        // granted under the same request code.
        main.onRequestPermissionsResult(asked.requestCode, expected, new int[expected.length]);
    }

    /** The page's history as after going from the home page to the given page. */
    static void openPage(WebView web, String url) {
        // Two entries, HOME then url, give goBack a page to return to.
        shadowOf(web).pushEntryToHistory("file:///android_asset/main.html");
        shadowOf(web).pushEntryToHistory(url);
    }

    static int count(File dir) {
        String[] names = dir.list();
        // list() returns null if the folder does not exist. That case counts as 0, so a "before"
        // count works on a clean run.
        return names == null ? 0 : names.length;
    }

    /** Portrait page → pick from the album → crop → upload only with a session → reload. */
    @Test
    public void avatarIsPickedCroppedAndUploadedWithASession() throws Exception {
        MainActivity main = ShareJobsTest.main();
        WebView web = ShareJobsTest.web(main, R.id.fl_main);
        File picked = new File(main.getCacheDir(), "picked.png");
        // The decoded PNG is written to the cache so that it can stand in for the album's pick.
        Files.write(picked.toPath(), Base64.decode(PNG, Base64.DEFAULT));
        // The first pass runs without a session and the second with one. Only the first pass asks
        // for READ_EXTERNAL_STORAGE, because the grant then holds.
        for (boolean session : new boolean[]{false, true}) {
            if (session) {
                ShareJobsTest.logIn();
            }
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                    "https://www.portal.example/member/personal/portrait.html"));
            idleMainLooper();
            ShareJobsTest.click(ShadowDialog.getLatestDialog(), "从相册选择");
            if (!session) {
                grantRequested(main, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            Intent chooser = shadowOf(main).getNextStartedActivity();
            // The chooser wraps an ACTION_PICK intent in EXTRA_INTENT.
            assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            Intent crop = shadowOf(main).getNextStartedActivity();
            // The crop intent is started as a real activity, and clip_ok confirms the crop and
            // finishes it.
            Activity clip = Host.start(crop);
            clip.findViewById(R.id.clip_ok).performClick();
            assertTrue(clip.isFinishing());
            // The crop activity's own result code and intent are forwarded to main, as the system
            // would do.
            shadowOf(main).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
            // With no session the upload dialog never shows: nothing is posted.
            assertEquals(session, ShadowDialog.getLatestDialog().isShowing());
        }
        // Only the session pass uploads, so one success toast and one page reload are expected.
        Host.await(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    /** livePush → permissions → push with timer, camera and beauty → confirmed end closes the live. */
    @Test
    public void livePushStreamsAndClosesTheLive() throws Exception {
        MainActivity main = ShareJobsTest.main();
        // The key returned by logIn must appear in the close request that the backend logs.
        String key = ShareJobsTest.logIn();
        // A random id keeps backend log lines from other runs from matching.
        String id = "share_" + UUID.randomUUID();
        String live = "{\"play_url\":\"rtmp://push.portal.example/live/" + id + "\",\"live_id\":\"" + id + "\"}";
        // Without the camera and audio grants, the first call only requests them.
        ShareJobsTest.dtb(main).livePush(live);
        grantRequested(main, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShareJobsTest.dtb(main).livePush(live); // once granted, the page starts it again
        Intent push = shadowOf(main).getNextStartedActivity();
        WebView web = ShareJobsTest.web(main, R.id.fl_main);
        // A live page with the home page before it lets main go back after the live ends.
        openPage(web, "https://www.portal.example/live/" + id + ".html");
        Activity pusher = Host.start(push);

        TextView time = pusher.findViewById(R.id.tv_time);
        idleMainLooper(100, TimeUnit.MILLISECONDS);
        String first = time.getText().toString();
        // After one more second, the timer reads HH:MM:SS and has changed from its 100 ms value.
        idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertNotEquals(first, time.getText().toString());
        pusher.findViewById(R.id.iv_crema).performClick();
        ImageView beauty = pusher.findViewById(R.id.iv_beauty);
        // Beauty starts on, so one click turns it off, swapping the drawable and showing the off
        // toast.
        beauty.performClick();
        assertEquals(R.drawable.beauty_off, shadowOf(beauty.getDrawable()).getCreatedFromResId());
        assertEquals("美颜关闭", ShadowToast.getTextOfLatestToast());

        pusher.findViewById(R.id.btn_exit_push).performClick();
        // Exiting asks for confirmation; the push ends only after it is confirmed.
        ShareJobsTest.click(ShadowDialog.getLatestDialog(), "确定");
        Host.await(pusher::isFinishing);
        assertEquals("LIVE_CLOSE " + id + " " + key, Host.backendLog("LIVE_CLOSE " + id));
        shadowOf(main).receiveResult(push, shadowOf(pusher).getResultCode(), shadowOf(pusher).getResultIntent());
        // Given the pusher's result, main goes back once and reloads once.
        idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // left at once, before its start runs: the ended screen starts nothing
        Robolectric.buildActivity(pusher.getClass(), push).setup().pause().stop().destroy();
        // Idling runs any delayed start work after destroy; the test passes if that raises
        // nothing.
        idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** No map app → toast; an installed one gets the navigation intent to the end point. */
    @Test
    public void navigationOpensAnInstalledMapApp() {
        MainActivity main = ShareJobsTest.main();
        // end holds "lat,lon": "30.5,114.3" gives lat=30.5 and lon=114.3, and end_name is
        // percent-encoded as UTF-8 in the URI.
        String to = "{\"end\":\"30.5,114.3\",\"end_name\":\"光谷\"}";
        ShareJobsTest.dtb(main).thirdAppNavigation(to);
        idleMainLooper();
        // With no known map package installed, only a toast is shown.
        assertEquals("未安装地图应用", ShadowToast.getTextOfLatestToast());

        ShareJobsTest.install("com.autonavi.minimap");
        ShareJobsTest.dtb(main).thirdAppNavigation(to);
        idleMainLooper();
        // Once the package is installed, the dialog lists it by label. Choosing it sends a
        // navigation URI limited to that package.
        ShareJobsTest.click(ShadowDialog.getLatestDialog(), "高德地图");
        Intent nav = shadowOf(main).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", nav.getPackage());
        assertEquals("androidamap://navi?sourceApplication=" + main.getPackageName()
                + "&poiname=%E5%85%89%E8%B0%B7&lat=30.5&lon=114.3&dev=0&style=2", nav.getDataString());
    }

    /** shareImage shows the picture; WeChat gets it; download saves it to the gallery. */
    @Test
    public void sharedImageGoesToWeChatOrTheGallery() {
        MainActivity main = ShareJobsTest.main();
        // The messaging app is installed so that the share button has a target.
        ShareJobsTest.install("com.tencent.mm");
        ShareJobsTest.dtb(main).shareImage("data:image/png;base64," + PNG);
        idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The data URI's base64 is decoded into a bitmap that the dialog shows.
        assertNotNull(((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.share_image)).getDrawable()).getBitmap());
        dialog.findViewById(R.id.share_wechat).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // The share goes to that package with the image attached as EXTRA_STREAM.
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        File gallery = new File(Environment.getExternalStorageDirectory(), "braderia");
        int before = count(gallery);
        dialog.findViewById(R.id.share_down).performClick();
        // Download asks for confirmation; "保存" saves one file to the braderia folder.
        ShareJobsTest.click(ShadowDialog.getLatestDialog(), "保存");
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, count(gallery));
        dialog.findViewById(R.id.close_dialog).performClick();
    }

    /** sendQRcode saves to the gallery; sendImages copies the text, saves each picture, opens WeChat. */
    @Test
    public void qrCodeAndPicturesAreSavedAndTextCopied() {
        MainActivity main = ShareJobsTest.main();
        JavaScriptInterface dtb = ShareJobsTest.dtb(main);
        File ext = Environment.getExternalStorageDirectory();
        int before = count(new File(ext, "braderia"));
        dtb.sendQRcode("data:image/png;base64," + PNG);
        idleMainLooper();
        // The QR code is also saved only after confirmation, adding one file.
        ShareJobsTest.click(ShadowDialog.getLatestDialog(), "保存");
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, count(new File(ext, "braderia")));

        // Without this grant, downloads fail, as the last test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pictures = new File(ext, "braderia/picture");
        before = count(pictures);
        String img = "https://image.portal.example/Uploads/start_up.png";
        // Two URLs that differ only in their query are saved as two files, and content goes to the
        // clipboard.
        dtb.sendImages("{\"img\":[\"" + img + "\",\"" + img + "?v=2\"],\"content\":\"今日健康小贴士\"}");
        idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button down = dialog.findViewById(R.id.down_dlg);
        down.performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("今日健康小贴士", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The button's text turns to "分享" once downloads end; a second click then opens the
        // messaging app's launcher.
        Host.await(() -> "分享".contentEquals(down.getText()));
        assertEquals(before + 2, count(pictures));
        down.performClick();
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.cancel_dlg).performClick();
    }

    /** An Alipay page goes to the Alipay SDK's PayTask; its answer is told and the order list shown. */
    @Test
    public void alipayPageIsHandedToThePayTask() {
        MainActivity main = ShareJobsTest.main();
        WebView web = ShareJobsTest.web(main, R.id.fl_main);
        openPage(web, "https://www.portal.example/member/order/pay.html");
        // The cashier URL is intercepted and main goes back once, off the cashier page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://mclient.alipay.com/cashier/mobilepay.htm?alipay_exterface_invoke_assign_target=invoke_1"));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // The real PayTask, with no Alipay app and no Alipay server here, answers 4000 (unpaid).
        Host.await(() -> "https://www.portal.example/member/order/index.html".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
    }

    /** Saving pictures without the storage permission: nothing can be saved, so no download success is shown. */
    @Test
    public void picturesAreNotReportedSavedWithoutStoragePermission() {
        MainActivity main = ShareJobsTest.main();
        ShareJobsTest.dtb(main).sendImages("{\"img\":[\"https://image.portal.example/Uploads/start_up.png\"],"
                + "\"content\":\"今日健康小贴士\"}");
        idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button down = dialog.findViewById(R.id.down_dlg);
        // Without the storage grant, the click shows only the permission toast and the button
        // keeps its download label.
        down.performClick();
        idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("下载图片需要打开读写手机存储权限", ShadowToast.getTextOfLatestToast());
        assertEquals("下载", down.getText().toString());
        dialog.findViewById(R.id.cancel_dlg).performClick();
    }

    /** A picture dialog left open on a finished screen is not the one the next screen shows. */
    @Test
    public void nextScreenGetsItsOwnPictureDialog() {
        String post = "{\"img\":[],\"content\":\"今日健康小贴士\"}";
        MainActivity first = ShareJobsTest.main();
        ShareJobsTest.dtb(first).sendImages(post);
        // The first screen is finished with its dialog still open.
        first.finish();
        MainActivity next = ShareJobsTest.main();
        ShareJobsTest.dtb(next).sendImages(post);
        idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's context wraps the new screen, so its base context must be next, not first.
        assertEquals(next, ((ContextWrapper) dialog.getContext()).getBaseContext());
        dialog.findViewById(R.id.cancel_dlg).performClick();
    }

    /** A share dialog left open on a finished screen is not the one the next screen shows. */
    @Test
    public void nextScreenGetsItsOwnShareDialog() {
        MainActivity first = ShareJobsTest.main();
        ShareJobsTest.dtb(first).shareImage("data:image/png;base64," + PNG);
        // As above, the share dialog is left open on a finished screen before the next one asks
        // for its own.
        first.finish();
        MainActivity next = ShareJobsTest.main();
        ShareJobsTest.dtb(next).shareImage("data:image/png;base64," + PNG);
        idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(next, ((ContextWrapper) dialog.getContext()).getBaseContext());
        dialog.findViewById(R.id.close_dialog).performClick();
    }
}
