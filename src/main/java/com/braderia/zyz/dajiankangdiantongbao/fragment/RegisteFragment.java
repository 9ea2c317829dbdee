/*
 * Runs a phone-number registration screen that talks to one form endpoint with three request
 * kinds, told apart by the "type" field: 1 asks for an SMS code, 2 asks again with a picture
 * verification code, and 3 submits the registration. Each postRequest overload builds a fresh
 * time-based token and runs its call on a new thread. It parses the JSON reply into RegisteInfo
 * with Gson and passes it to handler, using a what value equal to the type. handler updates the
 * fields, starts the 60-second resend countdown, or forwards the user to LoginActivity. A second
 * handler, mHandler, receives the picture-code bitmap and cookie (what 0) and an SMS code string
 * (what 1); initView must run before initData, because every listener uses the views it binds.
 */
package com.braderia.zyz.dajiankangdiantongbao.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braderia.zyz.dajiankangdiantongbao.R;
import com.braderia.zyz.dajiankangdiantongbao.activity.LoginActivity;
import com.braderia.zyz.dajiankangdiantongbao.activity.RegisterPolicyActivity;
import com.braderia.zyz.dajiankangdiantongbao.base.BaseFragment;
import com.braderia.zyz.dajiankangdiantongbao.bean.DataInfo;
import com.braderia.zyz.dajiankangdiantongbao.bean.RegisteInfo;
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

public class RegisteFragment extends BaseFragment {
    private EditText phone, code, person;
    private Button getcodeBtn, registeBtn, closeDia;
    /**
     * Single endpoint shared by all three request kinds; only the "type" form field differs
     * between them.
     */
    private String url = "https://www.regapp.example/rest/register";
    /**
     * Only used as input to the token, never as a request address.
     */
    private String turl = "regapp.example";
    /**
     * picCookie is set by mHandler when a picture arrives and is later sent as the cookie header
     * of the type 2 request; nickname and headimg are filled from an already-registered reply.
     */
    private String picCookie, nickname, headimg, verify;
    private CheckBox checkBox;
    private TextView protocol;
    /**
     * Resend countdown, created in initView, started after an SMS-code reply and shared by the
     * type 1 and type 2 paths.
     */
    private ButtonCount daoTime;
    /**
     * Picture-code dialog, assigned in dialogShow; the type 2 success branch dismisses it, so it
     * is only valid once that dialog has been opened.
     */
    private AlertDialog show;
    private LoadingDialog loading;
    private ImageButton clear1, clear2;
    private ImageView ivVerifation;
    private Bitmap ivBitmap;
    private LinearLayout bigLinear;
    /**
     * Filled in initData from the "wurl" argument; stays null when the fragment was not built
     * through newInstance.
     */
    private String wurl;
    /**
     * Source of the picture verification image, fetched through BitmapUtil.getPicture with
     * mHandler as the callback target.
     */
    private String purl = "https://www.regapp.example/manage/public/verify.html";
    /**
     * Registered with the host activity in initData and unregistered in onDestroy; both calls must
     * use the same activity.
     */
    private SmsReceiveBroadcastReceiver smsReceiveBroadcastReceiver;

    /**
     * Stores the address in the fragment arguments under "wurl", the same key initData reads, so
     * the value is available when initData runs.
     */
    public static RegisteFragment newInstance(String url) {
        RegisteFragment fragment = new RegisteFragment();
        Bundle args = new Bundle();
        args.putString("wurl", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.fragment_registe, null);
        // 60000 ms with 1000 ms ticks, so the button label counts down from about 59 to 1 before
        // onFinish restores it.
        daoTime = new ButtonCount(60000, 1000);
        // One loading dialog instance is reused by the type 1 and type 3 requests and by the
        // policy link.
        loading = new LoadingDialog(context, R.style.CustomDialog);
        phone = (EditText) view.findViewById(R.id.register_phone);
        code = (EditText) view.findViewById(R.id.register_code);
        person = (EditText) view.findViewById(R.id.register_person);
        checkBox = (CheckBox) view.findViewById(R.id.check_registe);
        getcodeBtn = (Button) view.findViewById(R.id.getcode_btn);
        registeBtn = (Button) view.findViewById(R.id.register_btn);
        protocol = (TextView) view.findViewById(R.id.user_protocol);
        clear1 = (ImageButton) view.findViewById(R.id.clear1);
        clear2 = (ImageButton) view.findViewById(R.id.clear2);
        bigLinear = (LinearLayout) view.findViewById(R.id.fragment_registe);
        protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        // getArguments is null when the fragment was created with its bare constructor, and wurl
        // then keeps its default of null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            wurl = bundle.getString("wurl");
        }
        EditToImageUtils.onListen(phone, getcodeBtn);
        EditToImageUtils.onListenNext(phone, code, registeBtn);
        // On any SDK newer than Gingerbread, replaces the calling thread's StrictMode policy with
        // one that permits every operation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        getcodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is trimmed for the SMS request; the register button below sends phone
                // and code untrimmed and trims only the referrer.
                String telephone = phone.getText().toString().trim();
                postRequest(telephone);
            }
        });
        registeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String telephone = phone.getText().toString();
                String phonecode = code.getText().toString();
                String intro = person.getText().toString().trim();
                postRequest(telephone, phonecode, intro);
            }
        });
        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog is shown before the policy activity starts, and onPause
                // dismisses it once this fragment is paused.
                loading.show();
                Intent intent = new Intent(context, RegisterPolicyActivity.class);
                intent.putExtra("loadUrl", "https://www.regapp.example/home/index/privacy_policy");
                startActivity(intent);
            }
        });

        EditToImageUtils.setImageButton(phone, clear1);
        EditToImageUtils.setImageButton(person, clear2);
        clear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone.setText("");
            }
        });
        clear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                person.setText("");
            }
        });
        // Any touch on the background container moves focus onto it, so the text fields lose focus
        // and their focus listeners hide the clear buttons.
        bigLinear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bigLinear.setFocusable(true);
                bigLinear.setFocusableInTouchMode(true);
                bigLinear.requestFocus();
                EditToImageUtils.hideSoftKeyboard(getActivity());
                // Returning false leaves the touch unconsumed, so normal handling of the event
                // continues.
                return false;
            }
        });

        phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button shows only while the field is focused and non-empty; for
                // example, a focused but empty field keeps it GONE.
                if (hasFocus && phone.getText().length() > 0) {
                    clear1.setVisibility(View.VISIBLE);
                } else {
                    clear1.setVisibility(View.GONE);
                }
            }
        });

        person.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && person.getText().length() > 0) {
                    clear2.setVisibility(View.VISIBLE);
                } else {
                    clear2.setVisibility(View.GONE);
                }
            }
        });

        // The receiver is given mHandler, whose what 1 branch writes an SMS code string into the
        // code field.
        smsReceiveBroadcastReceiver = new SmsReceiveBroadcastReceiver(context, mHandler);
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        getActivity().registerReceiver(smsReceiveBroadcastReceiver,intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData, which must have run before this point.
        getActivity().unregisterReceiver(smsReceiveBroadcastReceiver);
        loading.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the loading dialog whenever the fragment pauses, including when the policy
        // activity covers it.
        loading.dismiss();
    }

    /**
     * One client shared by all three request paths.
     */
    OkHttpClient client = new OkHttpClient();

    /**
     * Sends a type 1 request with the trimmed phone and country number 86. The token is recomputed
     * on every call at one-second resolution, so two taps within the same second send equal
     * tokens. The same token is sent both in the form and as a header. A successful reply goes to
     * handler as what 1; a non-success status or an IOException shows a network-failure toast
     * posted back through handler.
     */
    private synchronized void postRequest(final String telephone) {
        // request token: current time in seconds plus the hashed host, Base64-encoded twice
        String time = String.valueOf(System.currentTimeMillis() / 1000) + MD5Util.MD5(turl);
        final String token = MD5Util.BASE64(MD5Util.BASE64(time));
        EditToImageUtils.hideSoftKeyboard(getActivity());
        loading.show();
        RequestBody requestBody = new FormBody.Builder()
                .add("type", "1")
                .add("token", token)
                .add("phone", telephone)
                .add("country_num", "86")
                .build();
        final Request request = new Request.Builder()
                .addHeader("token", token)
                .url(url)
                .post(requestBody)
                .build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // execute blocks, which is why the call runs on its own thread rather than in
                    // the click listener.
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        // Gson maps the reply by field name onto RegisteInfo; handler then reads
                        // its status, info and code.
                        RegisteInfo info = parseJSONWithGson(json);


                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = info;
                        handler.sendMessage(msg);


                    } else {
                        // The body is not read on this branch, so the response is closed here to
                        // release it.
                        response.close();
                        // The toast is posted through handler so that it runs on that handler's
                        // thread instead of the network thread.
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
                // Reached after the try or catch on every path, so the loading dialog is dismissed
                // whether the call succeeded or failed.
                loading.dismiss();
            }
        }).start();
    }

    /**
     * Created with the no-argument Handler constructor while the fragment is being constructed, so
     * it is bound to the looper of that thread. It dispatches replies by what: 1 for the SMS
     * request, 2 for the picture-code request, 3 for registration.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                RegisteInfo info = (RegisteInfo) msg.obj;
                Log.d("msg1", info.getStatus() + ":" + info.getInfo() + ":" + info.getCode());
                // Success is the string "1" in status; starting daoTime disables the get-code
                // button for the countdown.
                if (info.getStatus().equals("1")) {
                    ToastUtil.showToastCenter(context, "验证码已发送,请查收!");
                    daoTime.start();
                } else {
                    // info is matched as exact text: a token error finishes the host activity, the
                    // hourly send-limit reply opens the picture-code dialog for the current phone,
                    // and any other text is shown as is.
                    if (info.getInfo().equals("token is error")) {
                        ToastUtil.showToastCenter(context, "注册出错,请您重新注册!");
                        getActivity().finish();
                    } else if (info.getInfo().equals("单小时发送超过3次")) {
                        Log.e("Picurl", info.getUrl());
                        dialogShow(phone.getText().toString());
                    } else {
                        ToastUtil.showToastCenter(context, info.getInfo());
                    }
                }

            } else if (msg.what == 2) {
                RegisteInfo info = (RegisteInfo) msg.obj;
                Log.d("msg1", info.getStatus() + ":" + info.getInfo() + ":" + info.getCode());
                // On success the picture dialog closes; on failure a new picture is requested so
                // that the user can try again with a fresh image.
                if (info.getStatus().equals("1")) {
                    show.dismiss();
                    ToastUtil.showToastCenter(context, "验证码已发送,请查收!");
                } else {
                    BitmapUtil.getPicture(purl, mHandler);
                    ToastUtil.showToastCenter(context, info.getInfo());

                }
                // Runs on both branches, so the countdown restarts even when the picture code was
                // rejected.
                daoTime.start();
            } else if (msg.what == 3) {
                RegisteInfo info = (RegisteInfo) msg.obj;
                Log.d("msg3", info.getStatus() + ":" + info.getInfo() + ":" + info.getCode());
                // Each known registration reply either focuses the field it points at and opens
                // the keyboard, or hands off to LoginActivity; a reply text not listed here
                // changes nothing on screen.
                if (info.getInfo().equals("手机号码错误")) {
                    ToastUtil.showToastCenter(context, "手机号错误");
                    phone.setFocusable(true);
                    phone.setFocusableInTouchMode(true);
                    phone.requestFocus();
                    CheckRegex.showKeyboard(phone);
                } else if (info.getInfo().equals("验证码错误！")) {
                    ToastUtil.showToastCenter(context, info.getInfo());
                    code.setFocusable(true);
                    code.setFocusableInTouchMode(true);
                    code.requestFocus();
                    CheckRegex.showKeyboard(code);
                } else if (info.getInfo().equals("已经注册，前往登录！")) {
                    // The data payload is turned back into a string and parsed a second time as
                    // DataInfo to get the nickname and head image.
                    String personS = info.getData().toString();
                    DataInfo data = parseJson(personS);
                    nickname = data.getNickname();
                    headimg = data.getHead_img();
                    // The cast requires the host activity to be LoginActivity; any other host
                    // makes it throw ClassCastException.
                    LoginActivity activity = (LoginActivity) context;
                    activity.intentHaveRegiste(phone.getText().toString().trim(), headimg, nickname);
                } else if (info.getInfo().equals("未注册，前往设置密码")) {
                    String phones = phone.getText().toString().trim();
                    // For an unregistered phone, the data payload's string form is passed on as
                    // the referrer value.
                    String referees = info.getData().toString();
                    LoginActivity activity = (LoginActivity) context;
                    activity.intentSetPassword(phones, referees);
                } else if (info.getInfo().equals("推荐人不存在")) {
                    ToastUtil.showToastCenter(context, info.getInfo());
                    person.setFocusable(true);
                    person.setFocusableInTouchMode(true);
                    person.requestFocus();
                    CheckRegex.showKeyboard(person);
                }else if (info.getInfo().equals("请使用接受验证码的手机号！")) {
                    ToastUtil.showToastCenter(context, info.getInfo());
                    phone.setFocusable(true);
                    phone.setFocusableInTouchMode(true);
                    phone.requestFocus();
                    CheckRegex.showKeyboard(phone);
                }

            }
        }

        ;
    };

    /**
     * Gson fills RegisteInfo fields whose names match the JSON keys; keys with no matching field
     * are ignored.
     */
    private RegisteInfo parseJSONWithGson(String jsonData) {
        Gson gson = new Gson();
        RegisteInfo info = gson.fromJson(jsonData, RegisteInfo.class);
        return info;
    }

    /**
     * Same Gson mapping as above, but onto DataInfo, for the nested data payload of a registration
     * reply.
     */
    private DataInfo parseJson(String info) {
        Gson gson = new Gson();
        DataInfo data = gson.fromJson(info, DataInfo.class);
        return data;
    }


    /**
     * Locks the get-code button during the countdown and shows the seconds left. For example, a
     * tick with 42000 ms remaining shows 42 in front of the retry suffix, and onFinish restores
     * the original label and enables the button again.
     */
    class ButtonCount extends CountDownTimer {

        public ButtonCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick rather than once at start, so the button stays locked even if
            // something re-enables it mid-countdown.
            getcodeBtn.setClickable(false);
            getcodeBtn.setEnabled(false);
            getcodeBtn.setText(millisUntilFinished / 1000 + "秒后重试");

        }

        @Override
        public void onFinish() {
            getcodeBtn.setText("获取验证码");
            getcodeBtn.setClickable(true);
            getcodeBtn.setEnabled(true);
        }
    }

    /**
     * Opens a non-cancelable dialog for the picture verification code. The phone parameter hides
     * the field of the same name, so the number is the one captured when the dialog opened.
     * Submitting passes that phone and the typed code to the type 2 postRequest.
     */
    private void dialogShow(final String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.dialog_yz, null);
        builder.setView(view).create();
        builder.setCancelable(false);
        closeDia = (Button) view.findViewById(R.id.close_dialog);
        // ivVerifation must be assigned before the first picture request, because mHandler's what
        // 0 branch draws into it.
        ivVerifation = (ImageView) view.findViewById(R.id.request_code);
        BitmapUtil.getPicture(purl, mHandler);
        show = builder.show();
        // Tapping the image requests a new picture, and with it a new cookie.
        ivVerifation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BitmapUtil.getPicture(purl, mHandler);
            }
        });
        closeDia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show.dismiss();
            }
        });
        Button submit = (Button) view.findViewById(R.id.submit_code);
        final EditText pic_code = (EditText) view.findViewById(R.id.pic_code);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String veri = pic_code.getText().toString();
                // An empty code is rejected locally and sends no request.
                if (veri.length() == 0) {
                    ToastUtil.showToastCenter(context, "验证码不能为空!");
                    return;
                }
                postRequest(phone, veri);
            }
        });
    }

    /**
     * Separate from handler, so its what values 0 and 1 mean picture result and SMS code, not
     * reply types.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Bundle bundle = msg.getData();
                ivBitmap = bundle.getParcelable("bitmap");
                // The cookie that comes with the picture is kept and later sent with the type 2
                // request, so it ties the typed code to this picture.
                picCookie = bundle.getString("picCookie");
                // ivVerifation is only set once dialogShow has run, so a picture reaching this
                // branch earlier has no view to draw into.
                ivVerifation.setImageBitmap(ivBitmap);
            } else if (msg.what == 1) {
                // The SMS code string is written into the code field, which then takes focus.
                String str = (String) msg.obj;
                code.setText(str);
                code.setFocusable(true);
                code.setFocusableInTouchMode(true);
                code.requestFocus();
            }


        }
    };

    /**
     * Sends a type 2 request carrying the typed picture code and, when present, the picture
     * cookie. Unlike the other two requests it shows no loading dialog. A successful reply goes to
     * handler as what 2; failures show the network-failure toast.
     */
    private synchronized void postRequest(String phone, String verity) {
        String time = String.valueOf(System.currentTimeMillis() / 1000) + MD5Util.MD5(turl);
        String token = MD5Util.BASE64(MD5Util.BASE64(time));
        RequestBody requestBody = new FormBody.Builder()
                .add("type", "2")
                .add("token", token)
                .add("phone", phone)
                .add("country_num", "86")
                .add("verify", verity)

                .build();
        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .post(requestBody);
        if (picCookie != null) {  // no cookie until the picture has come
            builder.addHeader("cookie", picCookie);
        }
        final Request request = builder.build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        RegisteInfo info = parseJSONWithGson(json);

                        Message msg = handler.obtainMessage();
                        msg.what = 2;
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
     * Sends the type 3 registration with phone, SMS code and referrer, but only when the agreement
     * box is checked; otherwise a toast is shown and nothing is sent. The loading dialog is
     * dismissed on each outcome before handler is told.
     */
    private void postRequest(final String phonenum, final String phonecode, final String referees) {
        EditToImageUtils.hideSoftKeyboard(getActivity());
        if (!checkBox.isChecked()) {
            ToastUtil.showToastCenter(context, "您未勾选注册协议!");
        } else {
            String time = String.valueOf(System.currentTimeMillis() / 1000) + MD5Util.MD5(turl);
            final String token = MD5Util.BASE64(MD5Util.BASE64(time));
            loading.show();
            RequestBody requestBody = new FormBody.Builder()
                    .add("type", "3")
                    .add("token", token)
                    .add("phone", phonenum)
                    .add("country_num", "86")
                    .add("code", phonecode)
                    .add("referees", referees)
                    .build();
            final Request request = new Request.Builder()
                    .url(url)
                    .addHeader("token", token)
                    .post(requestBody)
                    .build();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response response = client.newCall(request).execute();
                        if (response.isSuccessful()) {
                            // Dismissed before the body is read and parsed, so the dialog closes
                            // even if parsing does not finish.
                            loading.dismiss();
                            String json = response.body().string();
                            // Logs the raw reply body before parsing, under the "json" tag.
                            Log.e("json", json);
                            RegisteInfo info = parseJSONWithGson(json);

                            // A successful reply goes to handler as what 3, where info decides
                            // between focusing a field and moving to LoginActivity.
                            Message msg = handler.obtainMessage();
                            msg.what = 3;
                            msg.obj = info;
                            handler.sendMessage(msg);

                        } else {
                            // Not-successful replies are closed unread and reported with the same
                            // network-failure toast used for IOException.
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
    }
}
