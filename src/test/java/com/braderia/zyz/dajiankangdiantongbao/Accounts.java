package com.braderia.zyz.dajiankangdiantongbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.braderia.zyz.dajiankangdiantongbao.utils.CookieCacheUtils;
import com.braderia.zyz.dajiankangdiantongbao.utils.LoadingDialog;
import com.braderia.zyz.dajiankangdiantongbao.utils.MD5Util;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The log-in tests' part: their own users on the backend replacement, its sessions, and typing into forms. */
final class Accounts {
    static final String COOKIE_NAME = MD5Util.md5("dtb315");
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final Random RANDOM = new Random();

    private Accounts() {
    }

    /** Posts a form as the app's forms do (token header for the URL's host) and returns the JSON reply. */
    static JsonObject post(String url, String... pairs) {
        String host = HttpUrl.get(url).host().replaceFirst("^www\\.", "");
        String token = MD5Util.BASE64(MD5Util.BASE64(System.currentTimeMillis() / 1000 + MD5Util.MD5(host)));
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        Request request = new Request.Builder().url(url).header("token", token).post(form.build()).build();
        try (Response response = HTTP.newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A phone of these tests (13900000000-13900009999) that the backend does not know yet. */
    static String freshPhone() {
        while (true) {
            String phone = String.format("1390000%04d", RANDOM.nextInt(10000));
            JsonObject reply = post("https://www.sample.example/rest/forget", "type", "3", "phone", phone, "code", "-");
            if (reply.get("info").getAsString().equals("该手机号未注册")) {
                return phone;
            }
        }
    }

    /** Registers a fresh phone with the password over the register API (one SMS sent) and returns it. */
    static String newUser(String password) {
        String phone = freshPhone();
        String url = "https://www.regapp.example/rest/register";
        post(url, "type", "1", "phone", phone);
        String ticket = post(url, "type", "3", "phone", phone, "code", smsCode(phone)).get("data").getAsString();
        assertEquals("1", post(url, "type", "5", "phone", phone, "password", password, "data", ticket)
                .get("status").getAsString());
        return phone;
    }

    /** The last code the backend "sent" by SMS to the phone. */
    static String smsCode(String phone) {
        return Host.backendLog("SMS " + phone + " ").split(" ")[2];
    }

    /** The code that a person reads off the picture whose cookie ("PHPSESSID=...") the fragment holds. */
    static String pictureCode(Object fragment) {
        try {
            java.lang.reflect.Field field = fragment.getClass().getDeclaredField("picCookie");
            field.setAccessible(true);
            Host.await(() -> {
                try {
                    return field.get(fragment) != null;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
            String cookie = ((String) field.get(fragment)).replace("PHPSESSID=", "");
            return Host.backendLog("VERIFY " + cookie + " ").split(" ")[2];
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Asserts that the stored log-in cookie is named md5("dtb315") and holds a live session of the phone. */
    static String assertSessionCookie(Context context, String phone) {
        String cookie = CookieCacheUtils.getCookie(context, "cookie");
        assertTrue(cookie, cookie.startsWith(COOKIE_NAME + "="));
        String key = cookie.substring(COOKIE_NAME.length() + 1);
        JsonObject reply = post("https://www.portal.example/api/Share/app_share", "key", key,
                "url", "https://www.portal.example/");
        assertEquals(reply.toString(), "1", reply.get("status").getAsString());
        assertTrue(reply.toString(), reply.getAsJsonObject("data").get("wx_url").getAsString()
                .endsWith("share_uid=" + phone));
        return key;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a view, then runs the looper until a toast shows (a reply came); returns the toast's text. */
    static String clickForToast(Activity activity, int id) {
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        Host.await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks a view and runs the looper (fragment changes, dialogs). */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idleMainLooper();
    }

    /** Points a field of the shown fragment elsewhere: a closed port or a client that resolves no host stands for
     *  a network failure, a path the server does not know for an error status. */
    static void pointShownFragment(Activity login, String name, Object value) throws ReflectiveOperationException {
        Object fragment = ((FragmentActivity) login).getSupportFragmentManager().findFragmentById(R.id.fl_login);
        Field field = fragment.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(fragment, value);
    }

    static boolean loadingShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Types a picture code into its dialog, submits it and returns the toast of the reply. */
    static String submitPictureCode(Dialog dialog) {
        int shown = ShadowToast.shownToastCount();
        ((EditText) dialog.findViewById(R.id.pic_code)).setText("1234");
        dialog.findViewById(R.id.submit_code).performClick();
        Host.await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }
}
