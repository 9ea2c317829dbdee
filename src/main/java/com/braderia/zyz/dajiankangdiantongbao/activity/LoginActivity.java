package com.braderia.zyz.dajiankangdiantongbao.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braderia.zyz.dajiankangdiantongbao.R;
import com.braderia.zyz.dajiankangdiantongbao.fragment.CzPasswordFragment;
import com.braderia.zyz.dajiankangdiantongbao.fragment.ForgetFragment;
import com.braderia.zyz.dajiankangdiantongbao.fragment.HaveRegisteFragment;
import com.braderia.zyz.dajiankangdiantongbao.fragment.LoginFragment;
import com.braderia.zyz.dajiankangdiantongbao.fragment.LoginPhoneFragment;
import com.braderia.zyz.dajiankangdiantongbao.fragment.RegisteFragment;
import com.braderia.zyz.dajiankangdiantongbao.fragment.SetPasswordFragment;
import com.braderia.zyz.dajiankangdiantongbao.utils.StatusBarUtil;

/**
 * Hosts the login flow in fl_login. Each intent method replaces the fragment and sets tv_title.
 * Only the forget and register screens go on the back stack, each entry named by the title it
 * replaced so back can restore it; set password and reset password take the place of the stack.
 */
public class LoginActivity extends FragmentActivity {
    private LinearLayout ll_exit;
    private TextView tv_title;
    private FrameLayout fl_login;
    private FragmentManager fm;
    private FragmentTransaction transaction;
    private String title;
    private String wurl;
    /**
     * Sent by resultMain as the result code; the caller must test for 324, not RESULT_OK.
     */
    private final static int RESULT_CODE = 324;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
       // If dark status-bar text cannot be set, the bar falls back to black at alpha 0x55.
       if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
           StatusBarUtil.setStatusBarColor(this,0x55000000);
       }
        /** 允许在主线程中执行网络等操作 */
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll()
                    .build();
            StrictMode.setThreadPolicy(policy);
        }

        ll_exit=(LinearLayout)findViewById(R.id.ll_exit);
        tv_title=(TextView)findViewById(R.id.tv_title);
        fl_login=(FrameLayout)findViewById(R.id.fl_login);
          // Passed to every fragment created here; it is null when the caller gave no loginUrl
          // extra.
          wurl =getIntent().getStringExtra("loginUrl");
        ll_exit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        initFragment();

    }
    private void initFragment() {
        tv_title.setText("登录");
        fm = getSupportFragmentManager();
         transaction = fm.beginTransaction();
        // The first screen is not on the back stack, so back never pops past it.
        LoginFragment loginFragment= LoginFragment.newInstance(wurl);
        transaction.replace(R.id.fl_login, loginFragment);
        transaction.commit();
    }
    /**
     * 返回登录界面
     */
    public void intentLogin() {
        tv_title.setText("登录");
        transaction = fm.beginTransaction();
        LoginFragment loginFragment= LoginFragment.newInstance(wurl);
        transaction.replace(R.id.fl_login, loginFragment);
        transaction.commit();
    }

    /**
     * 跳转手机号登录界面
     */
    public void intentLoginPhone() {
        tv_title.setText("登录");
        transaction = fm.beginTransaction();
        LoginPhoneFragment loginFragment= LoginPhoneFragment.newInstance(wurl);
        transaction.replace(R.id.fl_login, loginFragment);
        transaction.commit();
    }

    /**
     * 重置密码
     */
    public void intentCzPass() {
    // Like set password, this screen is not stacked: it takes the place of the stacked screens.
    tv_title.setText("重置密码");
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction = fm.beginTransaction();
        CzPasswordFragment loginFragment= CzPasswordFragment.newInstance(wurl);
        transaction.replace(R.id.fl_login, loginFragment);
        transaction.commit();
    }
    /**
     * 跳到忘记密码
     */
    public void intentForget() {
        // The title this screen replaces names its back stack entry, so back restores it.
        title = tv_title.getText().toString();
        tv_title.setText("忘记密码");
        transaction = fm.beginTransaction();
        ForgetFragment forgetFragment = ForgetFragment.newInstance(wurl );
        transaction.replace(R.id.fl_login, forgetFragment);
        transaction.addToBackStack(title);
        transaction.commit();
    }
    /**
     * 跳转已注册手机号界面
     */
    public void intentHaveRegiste(String phone, String imgUrl, String nickname){
        title = tv_title.getText().toString();
        tv_title.setText("注册");
        transaction = fm.beginTransaction();
       HaveRegisteFragment haveRegisteFragment= HaveRegisteFragment.
               newInstance(wurl,phone,imgUrl,nickname);
        transaction.replace(R.id.fl_login, haveRegisteFragment);
        transaction.addToBackStack(title);
        transaction.commit();
    }
    /**
     * 跳转用户注册界面
     */
    public void intentRegiste() {
        title = tv_title.getText().toString();
        tv_title.setText("注册");
        transaction = fm.beginTransaction();
          RegisteFragment  registeFragment= RegisteFragment.newInstance(wurl);
        transaction.replace(R.id.fl_login,registeFragment);
        transaction.addToBackStack(title);
        transaction.commit();
    }
    /**
     * 设置密码界面
     */
    public void intentSetPassword(String phoneNum,String data){
        // Not stacked: the stacked screens before it are popped, so a back press here does nothing.
        tv_title.setText("设置密码");
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction = fm.beginTransaction();
        SetPasswordFragment  setPasswordFragment = SetPasswordFragment.newInstance(wurl,phoneNum,data);
        transaction.replace(R.id.fl_login,setPasswordFragment);
        transaction.commit();

    }


    /**
     * 返回登录结果
     */

    public void resultMain(){
        // The intent carries no data; the caller only gets RESULT_CODE.
        Intent intent = new Intent();
        setResult(RESULT_CODE, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops one stacked screen and restores the title its entry saved; otherwise it does
        // nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int backStackEntryCount = fm.getBackStackEntryCount();
            if (backStackEntryCount > 0 && !TextUtils.isEmpty(title)) {
                tv_title.setText(fm.getBackStackEntryAt(backStackEntryCount - 1).getName());
                fm.popBackStackImmediate();
            }
            // Back is reported as handled, so it never closes this activity; it is left through
            // ll_exit or resultMain.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
