/*
 * Drives phone-number login by SMS code inside LoginActivity. One button requests a code and
 * another submits the number and code; both post forms to the same endpoint with a time-based
 * token. Each request runs on its own thread and posts the Gson-parsed LoginInfo to handler, whose
 * what value (3, 4 or 5) picks how the UI reacts. When the server reports the hourly send limit, a
 * dialog fetches a picture code through BitmapUtil; that image arrives on mHandler with a cookie
 * that the picture-code submit sends back. initData wires listeners onto views looked up in
 * initView, and onDestroy unregisters the SMS receiver that initData registers.
 */
package com.braderia.zyz.dajiankangdiantongbao.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.braderia.zyz.dajiankangdiantongbao.R;
import com.braderia.zyz.dajiankangdiantongbao.activity.LoginActivity;
import com.braderia.zyz.dajiankangdiantongbao.base.BaseFragment;
import com.braderia.zyz.dajiankangdiantongbao.bean.LoginInfo;
import com.braderia.zyz.dajiankangdiantongbao.utils.BitmapUtil;
import com.braderia.zyz.dajiankangdiantongbao.utils.CheckRegex;
import com.braderia.zyz.dajiankangdiantongbao.utils.CookieCacheUtils;
import com.braderia.zyz.dajiankangdiantongbao.utils.EditToImageUtils;
import com.braderia.zyz.dajiankangdiantongbao.utils.LoadingDialog;
import com.braderia.zyz.dajiankangdiantongbao.utils.MD5Util;
import com.braderia.zyz.dajiankangdiantongbao.utils.SmsReceiveBroadcastReceiver;
import com.braderia.zyz.dajiankangdiantongbao.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 登录界面手机验证码Fragment
 */
public class LoginPhoneFragment extends BaseFragment {
    private TextView tv_title;
    private EditText phoneNum;
    private EditText phoneCode;
    private Button getPhoneCode;
    private Button phoneLogin;
    private TextView toRegister;
    private TimeCount daoTime;
    private ImageButton clear;
    private TextView loginByPwd;

    /**
     * Sent in the url form field of the code and login requests. It is read from the arguments set
     * by newInstance, and those requests replace it with a fixed site address when it is empty.
     */
    private String wurl;
    private String url = "https://www.portal-site.example/rest/logins";
    /**
     * Hashed with MD5Util.MD5 into every token, and also sent as the url field of the picture-code
     * submit.
     */
    private String turl = "portal-site.example";
    /**
     * Hashed with MD5Util.md5 to form the name part of the cookie saved after a successful login.
     */
    private String kurl = "dtb315";
    private LoadingDialog loading;
    OkHttpClient client = new OkHttpClient();
    /**
     * Address that BitmapUtil.getPicture loads the picture code from; the result comes back on
     * mHandler.
     */
    private String purl = "https://www.portal-site.example/manage/public/verify.html";
    /**
     * Cookie delivered with the latest picture. The picture-code submit sends it back so the
     * server can pair the typed text with the image shown.
     */
    private String picCookie;
    private String pendingValue;
    private Bitmap ivBitmap;
    private ImageView ivVerifation;
    private Button closeDia;
    /**
     * Dialog built by dialogShow. It is dismissed by its close button or when a picture-code
     * submit succeeds.
     */
    private AlertDialog show;
    private SmsReceiveBroadcastReceiver smsReceiveBroadcastReceiver;
    /**
     * Composed on the network thread from the login response, and saved in handler only when the
     * login status is "1".
     */
    private String cookie;

    /**
     * Runs on the main thread and takes LoginInfo from the request threads: what 3 for the code
     * request, 4 for the picture-code submit, 5 for login. A status of "1" is success in each
     * branch; otherwise the info text picks the reaction.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                /**
                 *  获取验证码
                 */
                LoginInfo info = (LoginInfo) msg.obj;
                if (info.getStatus().equals("1")) {
                    // Starts the 60-second countdown that keeps the code button disabled.
                    daoTime.start();
                    ToastUtil.showToastCenter(context, "验证码已发送,请查收!");
                } else if (info.getInfo().equals("单小时发送超过3次")) {
                    String trim = phoneNum.getText().toString().trim();
                    dialogShow(trim);
                } else if (info.getInfo().equals("token is error")) {
                    ToastUtil.showToastCenter(context, "登录出错,请您重新登录!");
                    getActivity().finish();
                } else if (info.getInfo().equals("该手机号未注册")) {
                    ToastUtil.showToastCenter(context, info.getInfo());
                    phoneNum.setFocusable(true);
                    phoneNum.setFocusableInTouchMode(true);
                    phoneNum.requestFocus();
                    CheckRegex.showKeyboard(phoneNum);
                    // onFinish resets the button text and re-enables it at once, and cancel stops
                    // pending ticks, so the user can correct the number and ask again.
                    daoTime.onFinish();
                    daoTime.cancel();
                } else {
                    ToastUtil.showToastCenter(context, info.getInfo());
                }
            } else if (msg.what == 4) {
                LoginInfo info = (LoginInfo) msg.obj;
                if (info.getStatus().equals("1")) {
                    // show is set here because what 4 is only sent by the submit inside the dialog
                    // that dialogShow creates.
                    show.dismiss();
                    daoTime.start();
                    ToastUtil.showToastCenter(context, "验证码已发送,请查收!");
                } else {
                    // A rejected picture code loads a fresh image, so the next attempt is checked
                    // against a new picture and cookie.
                    BitmapUtil.getPicture(purl, mHandler);
                    ToastUtil.showToastCenter(context, info.getInfo());
                }
            } else if (msg.what == 5) {
                LoginInfo info = (LoginInfo) msg.obj;
                if (info.getStatus().equals("1")) {
                    ToastUtil.showToastCenter(context, info.getInfo());
                    // The cookie was composed on the network thread before this message was sent;
                    // it is stored under the key "cookie".
                    CookieCacheUtils.putCookie(context, "cookie", cookie);
                    // The worker thread waits 2000 ms so the toast can be read, then hides the
                    // keyboard and hands control to LoginActivity.resultMain. context has to be a
                    // LoginActivity, or the cast throws.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(2000);
                                EditToImageUtils.hideSoftKeyboard((Activity) context);
                                LoginActivity activity = (LoginActivity) context;
                                activity.resultMain();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                } else if (info.getInfo().equals("验证码错误！")) {
                    ToastUtil.showToastCenter(context, info.getInfo());
                    phoneCode.setFocusable(true);
                    phoneCode.setFocusableInTouchMode(true);
                    phoneCode.requestFocus();
                    CheckRegex.showKeyboard(phoneCode);
                } else if (info.getInfo().equals("手机号码错误")) {
                    ToastUtil.showToastCenter(context, info.getInfo());
                    phoneNum.setFocusable(true);
                    phoneNum.setFocusableInTouchMode(true);
                    phoneNum.requestFocus();
                    CheckRegex.showKeyboard(phoneNum);
                } else {
                    ToastUtil.showToastCenter(context, info.getInfo());
                }
            }
        }
    };

    /**
     * Takes results from BitmapUtil and from the SMS receiver. what 0 carries the picture bitmap
     * and its cookie in the data bundle, and what 1 carries a code string that fills the code
     * field.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Bundle bundle = msg.getData();
                // picCookie is replaced with every new picture, so the submit always pairs with
                // the image on screen.
                ivBitmap = bundle.getParcelable("bitmap");
                picCookie = bundle.getString("picCookie");
                ivVerifation.setImageBitmap(ivBitmap);
            } else if (msg.what == 1) {
                String codeStr = (String) msg.obj;
                phoneCode.setText(codeStr);
            }
        }
    };

    /**
     * Keeps wurl in the arguments bundle, which survives fragment re-creation; initData reads it
     * back.
     */
    public static LoginPhoneFragment newInstance(String wurl) {
        LoginPhoneFragment fragment = new LoginPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("wurl", wurl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View initView() {
        /**
         * 实例化控件
         */
        View view = View.inflate(context, R.layout.fragment_login_phone, null);
        // 60000 ms in total with 1000 ms ticks gives a 60-second lock on resending.
        daoTime = new TimeCount(60000, 1000);
        loading = new LoadingDialog(context, R.style.CustomDialog);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        loginByPwd = (TextView) view.findViewById(R.id.login_userAndPwd);
        toRegister = (TextView) view.findViewById(R.id.toRegister);
        phoneNum = (EditText) view.findViewById(R.id.et_login_phoneNum);
        phoneCode = (EditText) view.findViewById(R.id.et_login_phoneCode);
        clear = (ImageButton) view.findViewById(R.id.clearphonenum);
        getPhoneCode = (Button) view.findViewById(R.id.bt_getcode);
        phoneLogin = (Button) view.findViewById(R.id.login_phoneBtn);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        //接收wurl
        Bundle bundle = getArguments();
        if (bundle != null) {
            wurl = bundle.getString("wurl");
        }
        //控制登录获取按钮颜色变换
        EditToImageUtils.onListen(phoneNum, getPhoneCode);
        EditToImageUtils.onListenNext(phoneNum, phoneCode, phoneLogin);
        EditToImageUtils.setImageButton(phoneNum, clear);
        //跳转其他fragment
        loginByPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByPwdRequest();
            }
        });
        toRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toRegisterRequest();
            }
        });
        /**
         * 获取验证码按钮
         */
        getPhoneCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed before sending; the server's reply reaches handler as what
                // 3.
                String phonenumber = phoneNum.getText().toString().trim();
                postRequest(phonenumber);
            }
        });
        /***
         * 登录按钮,登录操作
         */
        phoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Number and code are sent as typed; the reply reaches handler as what 5.
                String phonenumber = phoneNum.getText().toString();
                String phonecode = phoneCode.getText().toString();
                postRequest(phonenumber, phonecode);
            }
        });

        phoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button shows only while the field has focus and holds text.
                if (hasFocus && phoneNum.getText().length() > 0) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNum.setText("");
            }
        });
        //注册短信监听广播
        smsReceiveBroadcastReceiver = new SmsReceiveBroadcastReceiver(context, mHandler);
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        //注册receiver
        getActivity().registerReceiver(smsReceiveBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册短信广播
        getActivity().unregisterReceiver(smsReceiveBroadcastReceiver);
    }

    /**
     * 登录按钮,手机号和验证码登录
     */
    private synchronized void postRequest(String phonenumber, String phonecode) {
        EditToImageUtils.hideSoftKeyboard(getActivity());
        // Token: seconds since the epoch, with MD5Util.MD5 of turl appended, then BASE64 applied
        // twice. For example, 1234567 ms gives 1234 seconds, so time is "1234" followed by that
        // hash. The same token goes in the form and in a token header.
        long i = System.currentTimeMillis() / 1000;
        String time = String.valueOf(i) + MD5Util.MD5(turl);
        String token = MD5Util.BASE64(MD5Util.BASE64(time));
        if (TextUtils.isEmpty(wurl)) {
            wurl = "https://www.portal-site.example";
        }
        loading.show();
        // type 4 marks this as the login call; country_num is fixed at 86.
        RequestBody body = new FormBody.Builder().add("type", "4").add("token", token).add("url", wurl).add("phone", phonenumber).add("country_num", "86").add("code", phonecode).build();
        final Request request = new Request.Builder().url(url).addHeader("token", token).post(body).build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        // The loading dialog is closed on every path: a successful response, an
                        // unsuccessful response and an IOException.
                        loading.dismiss();
                        String json = response.body().string();
                        LoginInfo info = parseJSONWithGson(json);
                        //拼接字符串
                        String cook = MD5Util.md5(kurl);
                        StringBuilder sb = new StringBuilder(cook);
                        sb.append("=" + info.getData());
                        cookie = sb.toString();
                        Message msg = handler.obtainMessage();
                        msg.what = 5;
                        msg.obj = info;
                        handler.sendMessage(msg);
                    } else {
                        // Closing the unsuccessful response releases its connection, and the
                        // failure toast is posted to the main thread through handler.
                        response.close();
                        loading.dismiss();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToastCenter(context, "网络连接失败，请重试！");
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    loading.dismiss();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToastCenter(context, "网络连接失败，请重试！");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 跳转注册界面
     */
    private void toRegisterRequest() {
        LoginActivity activity = (LoginActivity) context;
        activity.intentRegiste();
    }

    /**
     * 用户名密码登录
     */
    private void loginByPwdRequest() {
        LoginActivity activity = (LoginActivity) context;
        activity.intentLogin();
    }

    /**
     * 获取验证码
     */
    private synchronized void postRequest(String phonenumber) {
        EditToImageUtils.hideSoftKeyboard(getActivity());
        // The token is built the same way as in the login request, so each call carries its own
        // current timestamp.
        long i = System.currentTimeMillis() / 1000;
        String time = String.valueOf(i) + MD5Util.MD5(turl);
        String token = MD5Util.BASE64(MD5Util.BASE64(time));
        loading.show();
        if (TextUtils.isEmpty(wurl)) {
            wurl = "https://www.portal-site.example";
        }
        // type 2 asks the server to send an SMS code to the number.
        RequestBody body = new FormBody.Builder().add("type", "2").add("token", token).add("url", wurl).add("phone", phonenumber).add("country_num", "86").build();
        final Request request = new Request.Builder().addHeader("token", token).url(url).post(body).build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        loading.dismiss();
                        String json = response.body().string();
                        LoginInfo info = parseJSONWithGson(json);
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = info;
                        handler.sendMessage(msg);
                    } else {
                        response.close();
                        loading.dismiss();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToastCenter(context, "网络连接失败，请重试！");
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    loading.dismiss();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToastCenter(context, "网络连接失败，请重试！");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 次数超时,弹出dialog去验证
     */
    private void dialogShow(String phoneNum) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.dialog_yz, null);
        // The dialog cannot be cancelled by back or by touches outside it; only the close button
        // or a successful submit dismisses it.
        builder.setView(view).create();
        builder.setCancelable(false);
        closeDia = (Button) view.findViewById(R.id.close_dialog);
        ivVerifation = (ImageView) view.findViewById(R.id.request_code);
        //获取网络图片验证码
        BitmapUtil.getPicture(purl, mHandler);
        show = builder.show();
        //点击更换验证码
        ivVerifation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image fetches a new picture and a new picCookie.
                BitmapUtil.getPicture(purl, mHandler);
            }
        });
        //点击叉叉,取消弹出的图片验证码
        closeDia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show.dismiss();
            }
        });
        Button submit = (Button) view.findViewById(R.id.submit_code);
        final EditText pic_code = (EditText) view.findViewById(R.id.pic_code);
        //点击提交验证码
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verify = pic_code.getText().toString();
                // Empty input is rejected locally. Otherwise the number trimmed when the dialog
                // opened and the typed code go to the three-argument postRequest.
                if (verify.length() == 0) {
                    ToastUtil.showToastCenter(context, "验证码不能为空!");
                } else {
                    postRequest(phoneNum, verify, "86");
                }


            }
        });
    }

    /**
     * 弹出框中,点击提交按钮,提交验证码给服务器
     */
    private synchronized void postRequest(String phoneNum, String verify, String countryNum) {
        // The token scheme matches the other requests; this call shows no loading dialog.
        long i = System.currentTimeMillis() / 1000;
        String time = String.valueOf(i) + MD5Util.MD5(turl);
        String token = MD5Util.BASE64(MD5Util.BASE64(time));
        // type 3 submits the picture code, and here the url field carries turl.
        RequestBody body = new FormBody.Builder().add("type", "3").add("token", token).add("url", turl).add("phone", phoneNum).add("country_num", countryNum).add("verify", verify).build();
        Request.Builder builder = new Request.Builder().url(url);
        // The cookie header is added only after a picture has arrived; the reply goes to handler
        // as what 4.
        if (picCookie != null) {
            builder.addHeader("cookie", picCookie);
        }
        final Request request = builder.addHeader("token", token).post(body).build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        LoginInfo info = parseJSONWithGson(json);
                        Message msg = handler.obtainMessage();
                        msg.what = 4;
                        msg.obj = info;
                        handler.sendMessage(msg);
                    } else {
                        response.close();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToastCenter(context, "网络连接失败，请重试！");
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToastCenter(context, "网络连接失败，请重试！");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Gson maps the JSON body onto LoginInfo, whose status and info text handler reads.
     */
    private LoginInfo parseJSONWithGson(String jsonData) {
        Gson gson = new Gson();
        LoginInfo info = gson.fromJson(jsonData, LoginInfo.class);
        return info;
    }


    /**
     * Disables the code button during the countdown and shows the remaining seconds; onFinish
     * restores it. handler also calls onFinish directly to reset the button early.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getPhoneCode.setClickable(false);
            getPhoneCode.setEnabled(false);
            // Integer division drops the fraction: 59500 ms left shows 59.
            getPhoneCode.setText(millisUntilFinished / 1000 + "秒后重试");
        }

        @Override
        public void onFinish() {
            getPhoneCode.setText("获取验证码");
            getPhoneCode.setClickable(true);
            getPhoneCode.setEnabled(true);
        }
    }
}
