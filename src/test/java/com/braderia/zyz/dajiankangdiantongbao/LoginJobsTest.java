package com.braderia.zyz.dajiankangdiantongbao;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.braderia.zyz.dajiankangdiantongbao.activity.LoginActivity;
import com.braderia.zyz.dajiankangdiantongbao.activity.MainActivity;
import com.braderia.zyz.dajiankangdiantongbao.utils.JavaScriptInterface;
import com.braderia.zyz.dajiankangdiantongbao.utils.MD5Util;
import com.braderia.zyz.dajiankangdiantongbao.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import static com.braderia.zyz.dajiankangdiantongbao.Accounts.click;
import static com.braderia.zyz.dajiankangdiantongbao.Accounts.clickForToast;
import static com.braderia.zyz.dajiankangdiantongbao.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Log-in by password, by picture code and by SMS code, and the page's way in: dtb.appLogin, LoginActivity's result back in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** From the page: appLogin opens LoginActivity, a password log-in gives MainActivity the session. */
    @Test
    public void pageLogInByPasswordHandsSessionToMain() {
        String phone = Accounts.newUser("pass1234");
        SpUtils.putBoolean(app, "AgreePolicy", true);
        MainActivity main = (MainActivity) Host.follow(Host.start(
                app.getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID)));
        idleMainLooper(3, TimeUnit.SECONDS);
        WebView web = (WebView) ((ViewGroup) main.findViewById(R.id.fl_main)).getChildAt(0);
        JavaScriptInterface dtb = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("dtb");
        dtb.appLogin("https%3A%2F%2Fwww.portal.example%2Fmember%2Findex.html");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("appLogin started nothing", request);
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity login = Host.start(request.intent);

        Button button = login.findViewById(R.id.login_btn);
        type(login, R.id.login_username, phone);
        assertFalse("enabled with one field empty", button.isEnabled());
        type(login, R.id.login_password, "pass1234");
        assertTrue(button.isEnabled());
        assertEquals("登录成功", clickForToast(login, R.id.login_btn));
        Host.await(login::isFinishing);
        assertEquals(324, shadowOf(login).getResultCode());
        String key = Accounts.assertSessionCookie(login, phone);

        shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(),
                shadowOf(login).getResultIntent());
        idleMainLooper();
        assertEquals(key, MainActivity.getWebCookie());
        assertEquals("https://www.portal.example/member/index.html", shadowOf(web).getLastLoadedUrl());
    }

    /** Wrong passwords refocus the field (9) until the captcha row shows (14); the captcha log-in
     *  stores the session of its own reply. */
    @Test
    public void failedPasswordsAskForCaptchaAndCaptchaLogInStoresItsSession() {
        String phone = Accounts.newUser("pass1234");
        FragmentActivity login = (FragmentActivity) Host.start(new Intent(app, LoginActivity.class));
        View row = login.findViewById(R.id.error_yz);
        EditText password = login.findViewById(R.id.login_password);
        type(login, R.id.login_username, phone);
        type(login, R.id.login_password, "wrong123");
        login.findViewById(R.id.login_username).requestFocus();
        assertEquals("用户名或密码错误", clickForToast(login, R.id.login_btn));
        assertTrue(password.hasFocus());
        assertEquals(View.GONE, row.getVisibility());
        clickForToast(login, R.id.login_btn);
        assertEquals("密码错误次数过多，请输入图片验证码", clickForToast(login, R.id.login_btn));
        assertEquals(View.VISIBLE, row.getVisibility());

        type(login, R.id.login_verify, Accounts.pictureCode(
                login.getSupportFragmentManager().findFragmentById(R.id.fl_login)));
        assertNotNull(((ImageView) login.findViewById(R.id.imageCode)).getDrawable());
        type(login, R.id.login_password, "pass1234");
        assertEquals("登录成功", clickForToast(login, R.id.login_btn));
        Host.await(login::isFinishing);
        assertEquals(324, shadowOf(login).getResultCode());
        Accounts.assertSessionCookie(login, phone);
    }

    /** Codes by SMS with a countdown; the fourth in an hour asks for the picture code first; the code
     *  that arrives by SMS fills the field, and logs in. */
    @Test
    public void smsCodeLogInWithPictureCodeAfterThreeSends() {
        String phone = Accounts.newUser("pass1234");
        FragmentActivity login = (FragmentActivity) Host.start(new Intent(app, LoginActivity.class));
        click(login, R.id.login_face);
        Button get = login.findViewById(R.id.bt_getcode);
        assertFalse(get.isEnabled());
        type(login, R.id.et_login_phoneNum, phone);
        for (int sent = 2; sent <= 3; sent++) {
            assertEquals("验证码已发送,请查收!", clickForToast(login, R.id.bt_getcode));
            assertTrue(get.getText().toString().endsWith("秒后重试"));
            assertFalse(get.isEnabled());
            idleMainLooper(60, TimeUnit.SECONDS);
            assertTrue(get.isEnabled());
        }
        get.performClick();
        Host.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.pic_code) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String code = Accounts.pictureCode(login.getSupportFragmentManager().findFragmentById(R.id.fl_login));
        ((EditText) dialog.findViewById(R.id.pic_code)).setText(code);
        dialog.findViewById(R.id.submit_code).performClick();
        Host.await(() -> !dialog.isShowing());
        assertFalse(get.isEnabled());

        String sms = Accounts.smsCode(phone);
        receiveSms("【点通宝】您的验证码为" + sms + "，10分钟内有效。");
        assertEquals(sms, Accounts.text(login, R.id.et_login_phoneCode));
        assertEquals("登录成功", clickForToast(login, R.id.login_phoneBtn));
        Host.await(login::isFinishing);
        assertEquals(324, shadowOf(login).getResultCode());
        Accounts.assertSessionCookie(login, phone);
    }

    /** The rules under every form: cookie name md5("dtb315") in lower-case hex; the token
     *  BASE64(BASE64(seconds + MD5(host))) with upper-case MD5, on one line. */
    @Test
    public void cookieNameAndTokenRules() {
        assertEquals("b72b76241459936962c978f326f7463b", Accounts.COOKIE_NAME);
        assertEquals("B76732ED11A191DF5D877C5D75409897", MD5Util.MD5("portal.example"));
        String token = MD5Util.BASE64(MD5Util.BASE64("1766000000" + MD5Util.MD5("portal.example")));
        assertEquals("TVRjMk5qQXdNREF3TUVJM05qY3pNa1ZFTVRGQk1Ua3hSRVkxUkRnM04wTTFSRGMxTkRBNU9EazM=", token);
    }

    /** LoginActivity's keys: back walks the stacked screens, each with its own title; set password takes the
     *  place of the stack; other keys stay the system's. */
    @Test
    public void backWalksStackedScreensWithTheirTitlesAndOtherKeysStayTheSystems() {
        LoginActivity login = (LoginActivity) Host.start(new Intent(app, LoginActivity.class));
        assertFalse(login.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        click(login, R.id.registe);
        login.intentHaveRegiste(Accounts.freshPhone(), null, ""); // as the register screen does for a known phone
        idleMainLooper();
        assertTrue(back(login));
        assertEquals("注册", Accounts.text(login, R.id.tv_title));
        assertNotNull(login.findViewById(R.id.register_phone));
        back(login);
        assertEquals("登录", Accounts.text(login, R.id.tv_title));
        assertNotNull(login.findViewById(R.id.login_username));

        click(login, R.id.registe);
        login.intentSetPassword(Accounts.freshPhone(), ""); // as the register screen does for a new phone
        idleMainLooper();
        back(login);
        assertEquals("设置密码", Accounts.text(login, R.id.tv_title));
        assertEquals(1, ((ViewGroup) login.findViewById(R.id.fl_login)).getChildCount());
        assertNotNull(login.findViewById(R.id.registe_setPwd));
    }

    private static boolean back(LoginActivity login) {
        boolean handled = login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleMainLooper();
        return handled;
    }

    /** Delivers an SMS as the system does: an SMS_RECEIVED broadcast with one 3GPP deliver PDU (UCS-2 text). */
    private void receiveSms(String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] head = {0x00, 0x04, 0x05, (byte) 0x81, 0x01, (byte) 0x80, (byte) 0xF6, 0x00, 0x08,
                0x62, 0x21, 0x71, 0x51, 0x00, 0x00, 0x00, (byte) body.length};
        pdu.write(head, 0, head.length);
        pdu.write(body, 0, body.length);
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        idleMainLooper();
    }

    // The SMS log-in's and forgot-password's code requests without network, and picture codes sent
    // before their image (and its cookie) arrived.

    /** A client as on a phone without network: no host name resolves. */
    private static final OkHttpClient NO_NETWORK = new OkHttpClient.Builder()
            .dns(host -> {
                throw new UnknownHostException(host);
            }).build();

    /** The SMS code request without network says so and the loading dialog goes. */
    @Test
    public void smsCodeRequestWithoutNetworkSaysSoAndDismissesLoading() throws Exception {
        FragmentActivity login = (FragmentActivity) Host.start(new Intent(app, LoginActivity.class));
        click(login, R.id.login_face);
        Accounts.pointShownFragment(login, "client", NO_NETWORK);
        type(login, R.id.et_login_phoneNum, "13900000000");
        assertEquals("网络连接失败，请重试！", clickForToast(login, R.id.bt_getcode));
        assertFalse(Accounts.loadingShown());
    }

    /** A picture code submitted before its image came is refused by the server, no crash; on
     *  the forgot-password screen, its submit without network says so and the loading dialog goes. */
    @Test
    public void pictureCodeSubmittedBeforeItsImageIsRefused() throws Exception {
        pictureDialogBeforeItsImage(R.id.login_face, R.id.et_login_phoneNum, R.id.bt_getcode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("图片验证码错误", Accounts.submitPictureCode(dialog));
        assertTrue(dialog.isShowing());

        FragmentActivity login = pictureDialogBeforeItsImage(R.id.forget_pwd, R.id.forget_phone, R.id.bt_forgetcode);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("图片验证码错误", Accounts.submitPictureCode(dialog));
        Accounts.pointShownFragment(login, "client", NO_NETWORK);
        assertEquals("网络连接失败，请重试！", Accounts.submitPictureCode(dialog));
        assertFalse(Accounts.loadingShown());
    }

    /** Opens the screen behind the link and asks codes for a new user's phone until the picture-code dialog opens
     *  (the fourth in the hour); runs the main looper only up to that, so its image has not come yet. */
    private FragmentActivity pictureDialogBeforeItsImage(int link, int phoneField, int getCode) throws Exception {
        String phone = Accounts.newUser("pass1234");
        FragmentActivity login = (FragmentActivity) Host.start(new Intent(app, LoginActivity.class));
        click(login, link);
        type(login, phoneField, phone);
        for (int sent = 2; sent <= 3; sent++) {
            assertEquals("验证码已发送,请查收!", clickForToast(login, getCode));
            idleMainLooper(60, TimeUnit.SECONDS);
        }
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(getCode).performClick();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1500 && (ShadowDialog.getLatestDialog() == before
                || ShadowDialog.getLatestDialog().findViewById(R.id.pic_code) == null); i++) {
            if (main.isIdle()) {
                Thread.sleep(10);
            } else {
                main.runOneTask();
            }
        }
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.pic_code));
        return login;
    }
}
