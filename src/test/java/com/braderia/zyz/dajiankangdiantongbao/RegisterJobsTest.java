package com.braderia.zyz.dajiankangdiantongbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.braderia.zyz.dajiankangdiantongbao.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static com.braderia.zyz.dajiankangdiantongbao.Accounts.click;
import static com.braderia.zyz.dajiankangdiantongbao.Accounts.clickForToast;
import static com.braderia.zyz.dajiankangdiantongbao.Accounts.text;
import static com.braderia.zyz.dajiankangdiantongbao.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Register, set-password, already-registered and forgot/reset-password jobs. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    private Activity openLogin() {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** Register's first steps: its screen, a code by SMS with the countdown, the code typed, the agreement ticked. */
    private Activity registerUpToSubmit(String phone) {
        Activity login = openLogin();
        click(login, R.id.registe);
        assertEquals("注册", text(login, R.id.tv_title));
        type(login, R.id.register_phone, phone);
        assertEquals("验证码已发送,请查收!", clickForToast(login, R.id.getcode_btn));
        assertFalse(((Button) login.findViewById(R.id.getcode_btn)).isEnabled());
        type(login, R.id.register_code, Accounts.smsCode(phone));
        assertEquals("您未勾选注册协议!", clickForToast(login, R.id.register_btn));
        ((CheckBox) login.findViewById(R.id.check_registe)).setChecked(true);
        login.findViewById(R.id.register_btn).performClick();
        return login;
    }

    /** A new phone goes on to set a password (8-16 characters), which logs in. */
    @Test
    public void newPhoneRegistersWithPasswordAndLogsIn() {
        String phone = Accounts.freshPhone();
        Activity login = registerUpToSubmit(phone);
        Host.await(() -> login.findViewById(R.id.registe_setPwd) != null);
        assertEquals("设置密码", text(login, R.id.tv_title));
        type(login, R.id.registe_setPwd, "short12");
        assertEquals("密码含非法字符", clickForToast(login, R.id.submit_password));
        type(login, R.id.registe_setPwd, "newpass12");
        assertEquals("注册成功", clickForToast(login, R.id.submit_password));
        Host.await(login::isFinishing);
        assertEquals(324, shadowOf(login).getResultCode());
        Accounts.assertSessionCookie(login, phone);
    }

    /** A registered phone goes on to its own screen (name, else phone; avatar) and logs in. */
    @Test
    public void registeredPhoneIsOfferedLogIn() {
        String phone = Accounts.newUser("pass1234");
        Activity login = registerUpToSubmit(phone);
        Host.await(() -> login.findViewById(R.id.btn_tologin) != null);
        assertEquals(phone, text(login, R.id.phone_show));
        assertEquals(phone, text(login, R.id.nickname));
        Host.await(() -> ((ImageView) login.findViewById(R.id.show_image)).getDrawable() != null);
        assertEquals("登录成功！正在跳转中...", clickForToast(login, R.id.btn_tologin));
        assertEquals("a second tap is refused", "请先验证手机号", clickForToast(login, R.id.btn_tologin));
        Host.await(login::isFinishing);
        assertEquals(324, shadowOf(login).getResultCode());
        Accounts.assertSessionCookie(login, phone);
    }

    /** The SMS code verifies the phone (7), the new password typed twice alike is set (10), and
     *  back on the password log-in it logs in. */
    @Test
    public void forgottenPasswordIsResetAndNewOneLogsIn() {
        String phone = Accounts.newUser("oldpass12");
        Activity login = openLogin();
        click(login, R.id.forget_pwd);
        assertEquals("忘记密码", text(login, R.id.tv_title));
        type(login, R.id.forget_phone, phone);
        assertEquals("验证码已发送,请查收!", clickForToast(login, R.id.bt_forgetcode));
        type(login, R.id.forget_code, Accounts.smsCode(phone));
        assertEquals("验证成功，请设置新密码", clickForToast(login, R.id.forget_next));
        Host.await(() -> login.findViewById(R.id.new_password) != null);
        assertEquals("重置密码", text(login, R.id.tv_title));
        // the tap into the field: Robolectric's activity reports as focused only the view set here
        shadowOf(login).setCurrentFocus(login.findViewById(R.id.new_password));
        type(login, R.id.new_password, "newpass12");
        type(login, R.id.old_password, "newpass13");
        assertEquals("两次输入的密码不一致,请重新输入!", clickForToast(login, R.id.submit_password));
        type(login, R.id.old_password, "newpass12");
        assertEquals("密码修改成功", clickForToast(login, R.id.submit_password));
        Host.await(() -> login.findViewById(R.id.login_username) != null);
        assertEquals("登录", text(login, R.id.tv_title));

        type(login, R.id.login_username, phone);
        type(login, R.id.login_password, "newpass12");
        assertEquals("登录成功", clickForToast(login, R.id.login_btn));
        Host.await(login::isFinishing);
        Accounts.assertSessionCookie(login, phone);
    }

    /** The log-in of a registered phone answered with an error status releases the screen and says so. */
    @Test
    public void registeredPhoneLogInErrorStatusIsShown() throws Exception {
        Activity login = registerUpToSubmit(Accounts.newUser("pass1234"));
        Host.await(() -> login.findViewById(R.id.btn_tologin) != null);
        Accounts.pointShownFragment(login, "url", "https://www.sample.example/none");
        assertEquals("网络连接失败，请重试！", clickForToast(login, R.id.btn_tologin));
        assertFalse(Accounts.loadingShown());
    }

    /** A network failure on submitting the register form releases the screen and says so. */
    @Test
    public void registerNetworkFailureIsShown() throws Exception {
        Activity login = openLogin();
        click(login, R.id.registe);
        type(login, R.id.register_phone, "13900000000");
        type(login, R.id.register_code, "123456");
        ((CheckBox) login.findViewById(R.id.check_registe)).setChecked(true);
        Accounts.pointShownFragment(login, "url", "https://127.0.0.1:1/rest/register");
        assertEquals("网络连接失败，请重试！", clickForToast(login, R.id.register_btn));
        assertFalse(Accounts.loadingShown());
    }

    /** Past three SMS in the hour the picture code is asked; a code sent while its picture has not
     *  come (the picture's address is unreachable) is answered, not a crash. */
    @Test
    public void pictureCodeSentBeforePictureCameIsAnswered() throws Exception {
        String phone = Accounts.freshPhone();
        for (int i = 0; i < 3; i++) {
            Accounts.post("https://www.regapp.example/rest/register", "type", "1", "phone", phone);
        }
        Activity login = openLogin();
        click(login, R.id.registe);
        type(login, R.id.register_phone, phone);
        Accounts.pointShownFragment(login, "purl", "https://127.0.0.1:1/manage/public/verify.html");
        login.findViewById(R.id.getcode_btn).performClick();
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("图片验证码错误", Accounts.submitPictureCode(dialog));
    }
}
