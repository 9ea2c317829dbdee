/*
 * Runs a password-recovery screen in three steps, all posting to one endpoint. Step one asks for
 * an SMS code for a phone number (form type 1). Step two repeats that request with an image
 * captcha once the server reports the hourly send limit (type 2). Step three submits the phone and
 * the code (type 3). Each step builds a time-based token, posts on a new background thread with
 * the shared OkHttpClient, parses the JSON into ForgetInfo and passes it to `handler` with what 4,
 * 7 or 5. `mHandler` receives captcha images with their cookie from BitmapUtil and code text for
 * the code field, and TimeIsCount locks the code button for a minute after each successful send.
 */
package com.braderia.zyz.dajiankangdiantongbao.fragment;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braderia.zyz.dajiankangdiantongbao.R;
import com.braderia.zyz.dajiankangdiantongbao.activity.LoginActivity;
import com.braderia.zyz.dajiankangdiantongbao.base.BaseFragment;
import com.braderia.zyz.dajiankangdiantongbao.bean.ForgetInfo;
import com.braderia.zyz.dajiankangdiantongbao.utils.BitmapUtil;
import com.braderia.zyz.dajiankangdiantongbao.utils.CheckRegex;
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

public class ForgetFragment extends BaseFragment {
    private EditText forgetPhone;
    private EditText forgetCode;
    private Button getCode;
    private Button next;
    private Button closeDia;
    private ImageButton clear;
    private ImageView ivVerifation;
    private LinearLayout bigLinear;
    private LoadingDialog loading;
    private AlertDialog show;
    private String wurl;
    /**
     * Every postRequest overload posts here; only the form field "type" tells the server which
     * step is meant.
     */
    private String url = "https://www.sample.example/rest/forget";
    /**
     * Hashed with MD5 and appended to the current time in seconds to build the "token" header for
     * every request.
     */
    private String turl = "sample.example";
    /**
     * Captcha image address, fetched through BitmapUtil whenever the captcha dialog opens, the
     * image is tapped, or a captcha submit fails.
     */
    private String purl = "https://www.sample.example/manage/public/verify.html";
    private TimeIsCount daoTime;
    /**
     * Set by mHandler each time a captcha image arrives and sent as the "cookie" header of the
     * type 2 request. That lets the server pair the typed answer with the image it served. It
     * stays null until the first image loads, and the header is then left out.
     */
    private String picCookie;
    /**
     * One client is shared by all three request kinds; each call runs synchronously on its own
     * thread.
     */
    OkHttpClient client = new OkHttpClient();
    private SmsReceiveBroadcastReceiver smsReceiveBroadcastReceiver;

    /**
     * The address is kept in the arguments Bundle so it survives re-creation; initData reads it
     * back under the same "wurl" key.
     */
    public static ForgetFragment newInstance(String wurl){
        ForgetFragment forget = new ForgetFragment();
        Bundle mbundle = new Bundle();
        mbundle.putString("wurl",wurl);
        forget.setArguments(mbundle);
        return forget;
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.fragment_forget,null);
        // One minute at one-second ticks, so the code button counts down its label about sixty
        // times before re-enabling.
        daoTime = new TimeIsCount(60000,1000);
        loading = new LoadingDialog(context, R.style.CustomDialog);
        forgetPhone = (EditText) view.findViewById(R.id.forget_phone);
        forgetCode = (EditText) view.findViewById(R.id.forget_code);
        getCode = (Button) view.findViewById(R.id.bt_forgetcode);
        clear = (ImageButton) view.findViewById(R.id.clear_phone);
        next = (Button) view.findViewById(R.id.forget_next);
        bigLinear = (LinearLayout) view.findViewById(R.id.ll_forget);

        return view;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initData() {
        super.initData();
        Bundle arguments = getArguments();
        if (arguments != null){
            wurl = arguments.getString("wurl");
        }
        // These helper listeners tie button and clear-icon state to the text fields; what exactly
        // they toggle is decided inside EditToImageUtils.
        EditToImageUtils.onListen(forgetPhone,getCode);
        EditToImageUtils.onListenNext(forgetPhone, forgetCode, next);
        EditToImageUtils.setImageButton(forgetPhone,clear);
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so stray spaces are not sent; this click starts step one (type 1).
                String phonenum = forgetPhone.getText().toString().trim();
                postRequest(phonenum);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phonenum = forgetPhone.getText().toString().trim();
                String phonecode = forgetCode.getText().toString().trim();
                // Step three: phone and SMS code are sent together, with no captcha cookie.
                postRequest(phonenum,phonecode);
            }
        });
        //清除按钮
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPhone.setText("");
            }
        });
        //手机号输入框焦点变化监听
        forgetPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon is shown only while the phone field both has focus and holds
                // text; losing focus always hides it.
                if (hasFocus && forgetPhone.getText().length() > 0) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
            }
        });
        //大区域点击事件
        bigLinear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Making the container focusable lets requestFocus pull focus away from the text
                // fields, which fires the focus listener above and hides the clear icon. Returning
                // false lets the touch continue to child views.
                bigLinear.setFocusable(true);
                bigLinear.setFocusableInTouchMode(true);
                bigLinear.requestFocus();
                //隐藏键盘
                EditToImageUtils.hideSoftKeyboard(getActivity());
                return false;
            }
        });
        // The receiver is given mHandler, whose what 1 case writes a String into the code field.
        smsReceiveBroadcastReceiver = new SmsReceiveBroadcastReceiver(context,mHandler);
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Registered on the host activity for SMS broadcasts; onDestroy unregisters this same
        // instance, so it must not be replaced in between.
        getActivity().registerReceiver(smsReceiveBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(smsReceiveBroadcastReceiver);
    }

    /**
     * Opens a non-cancelable captcha dialog for the given phone. The image is loaded once on open
     * and again on every tap, and a non-empty answer is posted as step two with country code "86".
     * `show` is kept so the what 7 case can close the dialog on success, and so can the close
     * button.
     */
    private void dialogShow(final String phoneNum) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.dialog_yz, null);
        builder.setView(view).create();
        builder.setCancelable(false);
        closeDia = (Button) view.findViewById(R.id.close_dialog);
        ivVerifation = (ImageView) view.findViewById(R.id.request_code);
        // ivVerifation is assigned on the line before this, because the image arrives later
        // through mHandler, which writes into that view.
        BitmapUtil.getPicture(purl,mHandler);
        show = builder.show();
        ivVerifation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitmapUtil.getPicture(purl,mHandler);
            }
        });
        closeDia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show.dismiss();
            }
        });
        Button submit = (Button) view.findViewById(R.id.submit_code);
        final EditText pic_code = (EditText) view.findViewById(R.id.pic_code);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verify = pic_code.getText().toString();
                // Only a zero-length answer is rejected here; the text is not trimmed, so a
                // space-only answer is still sent.
                if (verify.length()==0){
                    ToastUtil.showToastCenter(context, "验证码不能为空!");
                }else {
                    postRequest(phoneNum,verify,"86");
                }

            }
        });
    }

    /**
     * 发送验证码和图片验证码的请求
     */
    private void postRequest(String phoneNum, String verify, String country) {
        // Token input is whole seconds since the epoch followed by the MD5 of turl; for example
        // 5999 ms gives "5" plus the hash. The result is then Base64-encoded twice.
        String time = String.valueOf(System.currentTimeMillis() / 1000 ) + MD5Util.MD5(turl);
        String token = MD5Util.BASE64(MD5Util.BASE64(time));
        // Shown on the UI thread here; every outcome of the worker thread below dismisses it
        // again.
        loading.show();
        RequestBody body = new FormBody.Builder()
                .add("type","2")
                .add("phone",phoneNum)
                .add("country_num", country)
                .add("verify", verify)
                .build();
        Request.Builder builder = new Request.Builder()
                .addHeader("token", token);
        // Without a loaded captcha image there is no cookie, so the request goes out without one.
        if (picCookie != null) {
            builder.addHeader("cookie",picCookie);
        }
        final Request request = builder
                .url(url)
                .post(body)
                .build();
        // execute() blocks, so it runs off the main thread; results and toasts return to the main
        // thread through `handler`.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = client.newCall(request).execute();
                    // Only a 2xx reply is parsed and forwarded as what 7; a non-2xx status and an
                    // IOException both end in the same retry toast.
                    if(response.isSuccessful()) {
                        loading.dismiss();
                        String request_data = response.body().string();
                        ForgetInfo forgetInfo = parseJSONWithGson(request_data);
                        Message message = handler.obtainMessage();
                        message.what = 7;
                        message.obj = forgetInfo;
                        handler.sendMessage(message);
                    }else {
                        // Closing the unread response releases its connection back to the shared
                        // client.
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
     * Step three: verifies the phone and SMS code (type 3) and forwards the parsed reply as what
     * 5, using the same thread and error handling as the other overloads.
     */
    private void postRequest(String phonenum, String phonecode) {
        EditToImageUtils.hideSoftKeyboard(getActivity());
        loading.show();
        String time = String.valueOf(System.currentTimeMillis() / 1000 ) + MD5Util.MD5(turl);
        String token = MD5Util.BASE64(MD5Util.BASE64(time));
        RequestBody body = new FormBody.Builder()
                .add("type","3")
                .add("phone",phonenum)
                .add("country_num", "86")
                .add("code", phonecode)
                .build();
        final Request request = new Request.Builder()
                .addHeader("token", token)
                .url(url)
                .post(body)
                .build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = client.newCall(request).execute();
                    if(response.isSuccessful()) {
                        loading.dismiss();
                        String request_data = response.body().string();
                        ForgetInfo forgetInfo = parseJSONWithGson(request_data);
                        Message message = handler.obtainMessage();
                        message.what = 5;
                        message.obj = forgetInfo;
                        handler.sendMessage(message);
                    }else {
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
     * Step one: requests an SMS code (type 1) and forwards the parsed reply as what 4; it hides
     * the keyboard first so the toast that follows stays visible.
     */
    private void postRequest(String phonenum) {
        EditToImageUtils.hideSoftKeyboard(getActivity());
        String time = String.valueOf(System.currentTimeMillis() / 1000 ) + MD5Util.MD5(turl);
        String token = MD5Util.BASE64(MD5Util.BASE64(time));
        loading.show();
        RequestBody body = new FormBody.Builder()
                .add("type","1")
                .add("phone",phonenum)
                .add("country_num", "86")
                .build();
        final Request request = new Request.Builder()
                .addHeader("token", token)
                .url(url)
                .post(body)
                .build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = client.newCall(request).execute();
                    if(response.isSuccessful()) {
                        loading.dismiss();
                        String request_data = response.body().string();
                        ForgetInfo forgetInfo = parseJSONWithGson(request_data);
                        Message message = handler.obtainMessage();
                        message.what = 4;
                        message.obj = forgetInfo;
                        handler.sendMessage(message);
                    }else {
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
     * Maps the raw JSON onto ForgetInfo; status and info strings are read from it by `handler`.
     */
    private ForgetInfo parseJSONWithGson(String jsonData){
        Gson gson = new Gson();
        ForgetInfo forgetInfo = gson.fromJson(jsonData, ForgetInfo.class);
        return forgetInfo;
    }
    /**
     * Created on the fragment's thread, so its handleMessage runs there. It dispatches on what: 4
     * for code request replies, 5 for code check replies and 7 for captcha-backed code requests.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For what 4, status "1" starts the countdown. Otherwise the server's info text picks
            // the branch: the hourly-limit message opens the captcha dialog, the "not registered"
            // message sends the user back to the phone field, and any other text is shown as is.
            if (msg.what == 4) {
                ForgetInfo info = (ForgetInfo) msg.obj;
                if (info.getStatus().equals("1")) {
                    daoTime.start();
                    ToastUtil.showToastCenter(context, "验证码已发送,请查收!");
                } else if (info.getInfo().equals("单小时发送超过3次")){
                    String phone = forgetPhone.getText().toString().trim();
                    dialogShow(phone);
                }else if (info.getInfo().equals("该手机号未注册")){
                    ToastUtil.showToastCenter(context, "手机号未注册!");
                    forgetPhone.setFocusable(true);
                    forgetPhone.setFocusableInTouchMode(true);
                    forgetPhone.requestFocus();
                    CheckRegex.showKeyboard(forgetPhone);
                    // onFinish is called directly to restore the button label and re-enable it at
                    // once, and cancel then stops any ticks still pending.
                    daoTime.onFinish();
                    daoTime.cancel();
                } else{
                    ToastUtil.showToastCenter(context, info.getInfo());
                }
            } else if (msg.what == 5){
                ForgetInfo info = (ForgetInfo) msg.obj;
                if (info.getStatus().equals("0")){
                    ToastUtil.showToastCenter(context, info.getInfo());
                }else if (info.getStatus().equals("7")){
                    ToastUtil.showToastCenter(context, info.getInfo());
                    // This cast needs the fragment to be hosted by LoginActivity, whose
                    // intentCzPass is called after a status "7" reply.
                    LoginActivity activity = (LoginActivity) context;
                    activity.intentCzPass();
                }else if (info.getStatus().equals("6")){
                    ToastUtil.showToastCenter(context, info.getInfo());
                    forgetPhone.setFocusable(true);
                    forgetPhone.setFocusableInTouchMode(true);
                    forgetPhone.requestFocus();
                    CheckRegex.showKeyboard(forgetPhone);
                }
            }else if (msg.what == 7){
                ForgetInfo info = (ForgetInfo) msg.obj;
                if (info.getStatus().equals("1")) {
                    daoTime.start();
                    ToastUtil.showToastCenter(context, "验证码已发送,请查收!");
                    show.dismiss();
                }else {
                    ToastUtil.showToastCenter(context, info.getInfo());
                    BitmapUtil.getPicture(purl,mHandler);
                }
            }
        }
    };
    /**
     * Holds the most recent captcha image shown in the dialog.
     */
    private Bitmap ivBitmap;
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // what 0 carries a Bundle with the image under "bitmap" and its cookie under
            // "picCookie". It assumes dialogShow has already created ivVerifation.
            if (message.what == 0){
                Bundle bundle = message.getData();
                ivBitmap = bundle.getParcelable("bitmap");
                picCookie = bundle.getString("picCookie");
                ivVerifation.setImageBitmap(ivBitmap);
            }else if (message.what ==1){
                String codeStr =(String) message.obj;
                forgetCode.setText(codeStr);
            }
        }
    };
    /**
     * 倒计时func
     */
    class TimeIsCount extends CountDownTimer {


        public TimeIsCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Runs each second while counting down: the button stays disabled and shows whole
            // seconds left, so 42500 ms remaining displays as 42.
            getCode.setClickable(false);
            getCode.setEnabled(false);
            getCode.setText(millisUntilFinished / 1000 + "秒后重试");
        }

        @Override
        public void onFinish() {
            // Also called directly from `handler` to reset the button without waiting for the
            // timer.
            getCode.setText("获取验证码");
            getCode.setClickable(true);
            getCode.setEnabled(true);
        }
    }
}
