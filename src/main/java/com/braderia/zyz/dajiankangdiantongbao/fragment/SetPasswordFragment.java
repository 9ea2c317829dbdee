/*
 * Shows the password step of registration and submits it: the phone number and data passed in
 * through newInstance are posted with the typed password and a time-based token to the register
 * endpoint on a worker thread. The reply is parsed with Gson into a RegisteInfo and handed back
 * through the Handler as message code 2. On status "1" the handler saves a cookie and, after a
 * two-second pause, calls resultMain on the hosting LoginActivity. The listeners set up in
 * initData use the views bound in initView, so initView must have run first.
 */
package com.braderia.zyz.dajiankangdiantongbao.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.braderia.zyz.dajiankangdiantongbao.R;
import com.braderia.zyz.dajiankangdiantongbao.activity.LoginActivity;
import com.braderia.zyz.dajiankangdiantongbao.base.BaseFragment;
import com.braderia.zyz.dajiankangdiantongbao.bean.RegisteInfo;
import com.braderia.zyz.dajiankangdiantongbao.utils.CheckRegex;
import com.braderia.zyz.dajiankangdiantongbao.utils.CookieCacheUtils;
import com.braderia.zyz.dajiankangdiantongbao.utils.EditToImageUtils;
import com.braderia.zyz.dajiankangdiantongbao.utils.LoadingDialog;
import com.braderia.zyz.dajiankangdiantongbao.utils.MD5Util;
import com.braderia.zyz.dajiankangdiantongbao.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 设置密码界面
 */
public class SetPasswordFragment extends BaseFragment {
    private EditText setPassword;
    private Button button;
    private ImageButton clear;
    /**
     * Filled from the arguments bundle in initData; phoneNum and data are sent as form fields with
     * the password.
     */
    private String wurl, phoneNum, data;
    private CheckBox eye;
    /**
     * Shown just before the worker thread starts, and dismissed at the end of that thread after
     * any of its handled outcomes.
     */
    private LoadingDialog loading;

    private LinearLayout linearLayout;

    /**
     * Its MD5 hash becomes the cookie name, so the saved value has the form md5(kurl)=data
     * returned by the server.
     */
    private String kurl = "dtb315";  //加密
    /**
     * Its MD5 hash is appended to the current Unix seconds in postRequest before the double Base64
     * that forms the token.
     */
    private String turl = "portal.example";  //时间
    private String url = "https://www.portal.example/rest/register"; //注册
    /**
     * One client is shared by every submit from this fragment.
     */
    private OkHttpClient client = new OkHttpClient();
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only code 2 is handled; postRequest sends it after a successful HTTP response has
            // been parsed.
            if (msg.what == 2) {
                RegisteInfo info = (RegisteInfo)msg.obj;
                // Status "1" means the account was registered; any other status just shows the
                // server's info text and stays on this screen.
                if (info.getStatus().equals("1")) {
                    String cookie = MD5Util.md5(kurl) + "=" + info.getData();  //注册成功后，将密文写进cookie
                    ToastUtil.showToastCenter(context, info.getInfo());
                    //保存cookie
                    CookieCacheUtils.putCookie(context, "cookie", cookie);
                    // Waits two seconds on a separate thread, then hides the keyboard and calls
                    // resultMain; the cast requires the host activity to be a LoginActivity.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(2000);
                                //跳转之前，隐藏软键盘
                                EditToImageUtils.hideSoftKeyboard((Activity) context);
                                //注册成功后跳转
                                LoginActivity activity = (LoginActivity) context;
                                activity.resultMain();
                            } catch (InterruptedException e) {
                                // If the sleep is interrupted, the keyboard hiding and navigation
                                // are skipped.
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else {
                    ToastUtil.showToastCenter(context, info.getInfo());
                }
            }
        }
    };

    /**
     * Stores the three values under the keys "wurl", "phone" and "data", which initData reads
     * back; a fragment made without this method leaves those fields null.
     */
    public static SetPasswordFragment newInstance(String wurl,String phoneNum,String data){
        SetPasswordFragment fragment = new SetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("wurl",wurl);
        bundle.putString("phone",phoneNum);
        bundle.putString("data",data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View initView() {
       // Inflated without a parent; the loading dialog uses the CustomDialog style.
       View view = View.inflate(context, R.layout.fragment_set_password,null);
        loading = new LoadingDialog(context, R.style.CustomDialog);
        setPassword = (EditText) view.findViewById(R.id.registe_setPwd);
        button = (Button) view.findViewById(R.id.submit_password);
        clear =(ImageButton) view.findViewById(R.id.clear_pwd);
        eye = (CheckBox) view.findViewById(R.id.eye_setPwd);
        linearLayout = (LinearLayout) view.findViewById(R.id.ll_set_pwd);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            wurl = bundle.getString("wurl");
            phoneNum = bundle.getString("phone");
            data = bundle.getString("data");
        }
        EditToImageUtils.onListen(setPassword,button);
        EditToImageUtils.setImageButton(setPassword,clear);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so leading and trailing spaces are never validated or sent.
                String password = setPassword.getText().toString().trim();

                postRequest(password);
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassword.setText("");
            }
        });
        eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                if(isChecked){
                    // 显示为普通类型
                    setPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    // 密码显示方式修改
                    setPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        //为密码添加焦点监听事件
        setPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button shows only while the field has focus and holds text.
                if (hasFocus &&setPassword.getText().length()>0){
                    clear.setVisibility(View.VISIBLE);
                }else{
                    clear.setVisibility(View.GONE);
                }
            }
        });
        //监听触摸事件，取消密码编辑框
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Making the container focusable and giving it focus takes focus from the password
                // field, which fires the focus listener above and hides the clear button.
                linearLayout.setFocusable(true);
                linearLayout.setFocusableInTouchMode(true);
                linearLayout.requestFocus();
                EditToImageUtils.hideSoftKeyboard(getActivity());
                // Returning false leaves the touch unconsumed, so other handlers still receive it.
                return false;
            }
        });
    }

    /**
     * Checks the password locally first; on failure a toast appears, focus returns to the field
     * and nothing is sent.
     */
    private synchronized void postRequest(String passwardNumber) {
        if (!CheckRegex.isRegisterPwd(passwardNumber)) {
            ToastUtil.showToastCenter(context, "密码含非法字符");
            setPassword.setFocusable(true);
            setPassword.setFocusableInTouchMode(true);
            setPassword.requestFocus();
        } else {
            // The token is the Unix time in seconds as a decimal string followed by MD5(turl),
            // Base64-encoded twice; for 12345 seconds the input is "12345" plus that hash.
            long loginTime = System.currentTimeMillis() / 1000;
            String time = String.valueOf(loginTime) + MD5Util.MD5(turl);  //时间加密
            String base = MD5Util.BASE64(MD5Util.BASE64(time));
            loading.show();
            //设置密码上传到服务器
            RequestBody formBody = new FormBody.Builder().add("type","5")
                    .add("token", base).add("phone", phoneNum)
                    .add("country_num", "86").add("password", passwardNumber).add("data", data).build();
            final Request request = new Request.Builder().url(url)
                    .addHeader("token", base).post(formBody).build();  //拿到基础数据token(base)

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // execute() blocks until the server answers, which is why the call runs on
                        // its own thread.
                        Response response = client.newCall(request).execute();
                        if (response.isSuccessful()){
                            //response从中取出字符串数据
                            String json = response.body().string();
                            RegisteInfo info = parseJSONWithGson(json);
                            Log.e("info", String.valueOf(info.getStatus()));
                            //创建消息
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            msg.obj = info;
                            handler.sendMessage(msg);
                        } else {
                            response.close();
                            // Toasts must run on the handler's thread, so the failure message is
                            // posted back instead of shown here.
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
                    // Runs after a parsed reply, an unsuccessful status or an IOException alike.
                    loading.dismiss();
                }
            }).start();

        }
    }

    /**
     * Gson解析
     */
    private RegisteInfo parseJSONWithGson(String jsonData) {
        // Gson fills RegisteInfo fields whose names match the JSON keys; keys with no matching
        // field are ignored.
        Gson gson = new Gson();
        RegisteInfo info = gson.fromJson(jsonData, RegisteInfo.class);
        return info;
    }

}
