/*
 * Shows an account that already exists for a phone number: the number, the nickname or the phone
 * as a fallback, and an avatar loaded through BitmapUtil into `mHandler`. The login button posts
 * form type 4 with a time-based token using OkHttp's async enqueue. The callback builds a cookie
 * string from the reply and passes the parsed LoginInfo to `handler` as what 2. On status "1",
 * `handler` saves the cookie through CookieCacheUtils and, two seconds later, asks the hosting
 * LoginActivity to go on to the main screen.
 */
package com.braderia.zyz.dajiankangdiantongbao.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braderia.zyz.dajiankangdiantongbao.R;
import com.braderia.zyz.dajiankangdiantongbao.activity.LoginActivity;
import com.braderia.zyz.dajiankangdiantongbao.base.BaseFragment;
import com.braderia.zyz.dajiankangdiantongbao.bean.LoginInfo;
import com.braderia.zyz.dajiankangdiantongbao.utils.BitmapUtil;
import com.braderia.zyz.dajiankangdiantongbao.utils.CookieCacheUtils;
import com.braderia.zyz.dajiankangdiantongbao.utils.LoadingDialog;
import com.braderia.zyz.dajiankangdiantongbao.utils.MD5Util;
import com.braderia.zyz.dajiankangdiantongbao.utils.RoundImageView;
import com.braderia.zyz.dajiankangdiantongbao.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HaveRegisteFragment extends BaseFragment {
    private OkHttpClient client = new OkHttpClient();
    private String wurl;
    /**
     * Login goes through the register endpoint; the form field "type" set to "4" selects login by
     * phone.
     */
    private String url = "https://www.sample.example/rest/register";
    private String turl = "sample.example";
    private Button button;
    private String phone;
    private TextView textView;
    private RoundImageView image;
    private String headImg;
    private String nickname;
    private LoadingDialog loading;
    private TextView name;
    private String cookie;

    /**
     * Each value is stored under its own Bundle key, and initData reads them back with the same
     * keys; note the lower-case "headimg" and "nickname".
     */
    public static HaveRegisteFragment newInstance(String wurl, String phone, String headImg, String nickName) {
        HaveRegisteFragment fragment = new HaveRegisteFragment();
        Bundle mbundle = new Bundle();
        mbundle.putString("wurl", wurl);
        mbundle.putString("phone", phone);
        mbundle.putString("headimg", headImg);
        mbundle.putString("nickname", nickName);
        fragment.setArguments(mbundle);
        return fragment;
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.fragment_have_registe, null);
        loading = new LoadingDialog(context, R.style.CustomDialog);
        button = (Button) view.findViewById(R.id.btn_tologin);
        textView = (TextView) view.findViewById(R.id.phone_show);
        image = (RoundImageView) view.findViewById(R.id.show_image);
        name = (TextView) view.findViewById(R.id.nickname);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        Bundle arguments = getArguments();
        if (arguments != null) {
            wurl = arguments.getString("wurl");
            phone = arguments.getString("phone");
            headImg = arguments.getString("headimg");
            nickname = arguments.getString("nickname");
            textView.setText(phone);
            // The label falls back to the phone number when no nickname was passed.
            getText(nickname, phone);
            // Any exception thrown while starting the avatar download is swallowed, so the screen
            // still shows without an image; a loaded image arrives later through mHandler.
            try {
                BitmapUtil.getPicture(headImg, mHandler);
            } catch (Exception e) {
            }
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postRequest(phone);
            }
        });
    }

    /**
     * A null or empty nickname displays the phone instead, so the label is never left blank while
     * a phone is set.
     */
    private void getText(String nickname, String phone) {
        if (nickname == null || nickname.equals("")) {
            name.setText(phone);
        } else {
            name.setText(nickname);
        }
    }

    /**
     * 使用已注册的手机号登录
     */
    private void postRequest(String phone) {
        loading.show();
        // Same token recipe as the recovery screen: seconds since the epoch plus the MD5 of turl,
        // Base64-encoded twice. Here it is sent both as a form field and as a header.
        String time = String.valueOf(System.currentTimeMillis() / 1000) + MD5Util.MD5(turl);
        String base = MD5Util.BASE64(MD5Util.BASE64(time));
        RequestBody requestBody = new FormBody.Builder()
                .add("type", "4")
                .add("token", base)
                .add("phone", phone)
                .add("country_num", "86")
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .header("token", base)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        // enqueue runs these callbacks on an OkHttp worker thread, so toasts go through `handler`
        // rather than touching views here.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loading.dismiss();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToastCenter(context, "网络连接失败，请重试！");
                    }
                });
                Log.i("TAG", "errro");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    loading.dismiss();
                    String results = response.body().string();
                    LoginInfo info = parseJSONWithGson(results);
                    // The cookie is "name=value": the name is the MD5 of a fixed string and the
                    // value is the reply's data, so data "abc" gives the hash followed by "=abc".
                    // It is written to the field before the message is sent, so `handler` reads
                    // the new value.
                    String token = MD5Util.md5("dtb315");
                    StringBuffer ck = new StringBuffer(token);
                    ck.append("=" + info.getData());
                    cookie = ck.toString();
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    message.obj = info;
                    handler.sendMessage(message);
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
            }
        });
    }

    private LoginInfo parseJSONWithGson(String jsonData) {
        Gson gson = new Gson();
        LoginInfo info = gson.fromJson(jsonData, LoginInfo.class);
        return info;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                final LoginInfo obj = (LoginInfo) msg.obj;
                // Any status other than "1" shows the server message and stops, so the cookie is
                // saved only after a successful login.
                if (!obj.getStatus().equals("1")) {
                    ToastUtil.showToastCenter(context, obj.getInfo());
                    return;
                }
                ToastUtil.showToastCenter(context, "登录成功！正在跳转中...");
                CookieCacheUtils.putCookie(context, "cookie", cookie);
                // A plain thread waits 2000 ms so the success toast can be seen, then calls
                // resultMain on the hosting LoginActivity from that same thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(2000);
                            LoginActivity activity = (LoginActivity) context;
                            activity.resultMain();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    };
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // what 0 carries the avatar in the Bundle under "bitmap"; other message codes are
            // ignored.
            if (message.what == 0){
                Bundle bundle = message.getData();
                Bitmap ivBitmap = bundle.getParcelable("bitmap");
                image.setImageBitmap(ivBitmap);
            }
        }
    };
}
