/*
 * Runs a password-reset screen with two password fields that must match. initView inflates the
 * layout and binds the views. initData reads the optional "wurl" argument and wires the clear
 * buttons, show/hide toggles, focus and touch listeners, and the submit button. A valid, matching
 * pair goes to postRequest, which posts it as a form on a background thread with a time-based
 * token header. The JSON reply becomes a ForgetInfo that the handler receives on the main thread,
 * shows as a toast and, on status "10", uses to send the hosting LoginActivity back to login. The
 * listeners in initData use the views that initView assigns, so initView has to run first.
 */
package com.braderia.zyz.dajiankangdiantongbao.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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
import com.braderia.zyz.dajiankangdiantongbao.bean.ForgetInfo;
import com.braderia.zyz.dajiankangdiantongbao.utils.CheckRegex;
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

public class CzPasswordFragment extends BaseFragment {

    /**
     * oldPassword acts as the confirmation field: submit requires its text to equal newPassword's
     * and sends it as the "passwords" form field.
     */
    private EditText newPassword, oldPassword;
    private ImageButton textClear1, textClear2;
    private LinearLayout bigLinear;
    private CheckBox eyeNew, eyeOld;
    private Button submit;
    private String wurl;
    private String url = "https://www.shop-portal.example/rest/forget";
    /**
     * kUrl is hashed into the token on every request, while url is the endpoint the form is posted
     * to.
     */
    private String kUrl = "shop-portal.example";
    /**
     * One client is shared by every submit made from this fragment instance.
     */
    OkHttpClient client = new OkHttpClient();
    /**
     * The dialog is created in initView, shown at the start of postRequest and dismissed on each
     * outcome of the request thread.
     */
    private LoadingDialog loading;


    /**
     * The value is stored in the fragment arguments under "wurl", so it survives the framework
     * recreating the fragment, and initData reads it back from there.
     */
    public static CzPasswordFragment newInstance(String url){
        CzPasswordFragment fragment = new CzPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("wurl", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.fragment_reset_password, null);
        // The loading dialog is bound to the same context as the views and uses the CustomDialog
        // style.
        loading = new LoadingDialog(context,R.style.CustomDialog);
        newPassword = (EditText) view.findViewById(R.id.new_password);
        oldPassword = (EditText) view.findViewById(R.id.old_password);
        textClear1 = (ImageButton) view.findViewById(R.id.clearPwd1);
        textClear2 = (ImageButton) view.findViewById(R.id.clearPwd2);
        bigLinear = (LinearLayout) view.findViewById(R.id.ll_reset);
        eyeNew = (CheckBox) view.findViewById(R.id.eye_newPwd);
        eyeOld = (CheckBox) view.findViewById(R.id.eye_oldPwd);
        submit = (Button) view.findViewById(R.id.submit_password);

        return view;
    }

    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getArguments();
        // Arguments are null when the fragment is built without newInstance, and wurl then stays
        // null.
        if(bundle != null){
            wurl = bundle.getString("wurl");
        }

        EditToImageUtils.setImageButton(newPassword,textClear1);
        EditToImageUtils.setImageButton(oldPassword,textClear2);
        // The helper is called in both argument orders, so edits in either field reach it together
        // with the other field and the submit button.
        EditToImageUtils.onListenPwd(newPassword,oldPassword, submit);
        EditToImageUtils.onListenPwd(oldPassword,newPassword, submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so leading and trailing spaces are neither checked nor
                // sent.
                String newPwd = newPassword.getText().toString().trim();
                String oldPwd = oldPassword.getText().toString().trim();
                // The format check runs first and equality second, and a request is sent only if
                // both pass. For example, "abc1" against "abc2" passes the format check if the
                // regex allows it, fails equality, and moves focus to the second field.
                if(!CheckRegex.isRegisterPwd(newPwd)){
                    ToastUtil.showToastCenter(context,"密码含有非法字符");
                    // The field is made focusable before requestFocus, because requestFocus has no
                    // effect on a view that is not focusable.
                    newPassword.setFocusable(true);
                    newPassword.setFocusableInTouchMode(true);
                    newPassword.requestFocus();
                    CheckRegex.showKeyboard(getActivity());
                }else if(!newPwd.equals(oldPwd)){
                    ToastUtil.showToastCenter(context,"两次输入的密码不一致,请重新输入!");
                    oldPassword.setFocusable(true);
                    oldPassword.setFocusableInTouchMode(true);
                    oldPassword.requestFocus();
                    CheckRegex.showKeyboard(getActivity());
                }else {
                    postRequest(newPwd,oldPwd);
                }

            }
        });

        textClear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPassword.setText("");
            }
        });
        textClear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldPassword.setText("");
            }
        });
        eyeNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // The checked state shows the characters as plain text, and the unchecked
                    // state switches back to masked password input.
                    newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        eyeOld.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        newPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button is visible only while this field has focus and holds text, so a
                // focused but empty field hides it.
                if (hasFocus && newPassword.getText().length() > 0) {
                    textClear1.setVisibility(View.VISIBLE);
                } else {
                    textClear1.setVisibility(View.GONE);
                }
            }
        });

        oldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && oldPassword.getText().length() > 0) {
                    textClear2.setVisibility(View.VISIBLE);
                } else {
                    textClear2.setVisibility(View.GONE);
                }
            }
        });

        // A touch on the background moves focus to the container, which fires the field focus
        // listeners with hasFocus false and hides both clear buttons. Returning false lets the
        // touch carry on to other handlers.
        bigLinear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bigLinear.setFocusable(true);
                bigLinear.setFocusableInTouchMode(true);
                bigLinear.requestFocus();
                EditToImageUtils.hideSoftKeyboard(getActivity());
                return false;
            }
        });
    }

    private void postRequest(String newPwd, String oldPwd) {
        loading.show();
        // token: current time in seconds plus the MD5 of the key host, Base64-encoded twice
        String json = System.currentTimeMillis()/1000+ MD5Util.MD5(kUrl);
        // The seconds value comes first in the string, so submits made in different seconds send
        // different tokens.
        String md5s = MD5Util.BASE64(MD5Util.BASE64(json));
        // The type is always "4", and both fields carry the same text at this point because submit
        // checked them for equality.
        final RequestBody requestBody = new FormBody.Builder()
                .add("type","4")
                .add("password",newPwd)
                .add("passwords",oldPwd)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .addHeader("token",md5s)
                .post(requestBody)
                .build();
        // execute() blocks, so the call runs on a new thread and all UI work goes back through the
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = client.newCall(request).execute();
                    // isSuccessful is true for HTTP 2xx. The body is read once as a string,
                    // parsed, and sent with what set to 6.
                    if (response.isSuccessful()) {
                        loading.dismiss();
                        String responseData = response.body().string();
                        ForgetInfo forgetInfo = parseJSONWithGson(responseData);
                        Message msg = handler.obtainMessage();
                        msg.what = 6;
                        msg.obj = forgetInfo;
                        handler.sendMessage(msg);
                    } else {
                        // A non-2xx reply is closed unread, and the failure toast is posted to the
                        // main thread.
                        response.close();
                        loading.dismiss();
                        handler.post(new Runnable() {
                            public void run() {
                                ToastUtil.showToastCenter(context,"网络连接失败，请重试！");
                            }
                        });
                    }
                } catch (IOException e) {
                    // Connection failures and timeouts end here and show the same toast as a
                    // non-2xx reply.
                    loading.dismiss();
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            ToastUtil.showToastCenter(context,"网络连接失败，请重试！");
                        }
                    });
                }
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 6:
                    ForgetInfo forgetInfo = (ForgetInfo) msg.obj;
                    ToastUtil.showToastCenter(context,forgetInfo.getInfo());
                    // On status "10" the context is cast to LoginActivity, so this branch expects
                    // the fragment to be hosted there. Any other status shows only the toast.
                    if(forgetInfo.getStatus().equals("10")){
                        LoginActivity activity = (LoginActivity) context;
                        activity.intentLogin();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private ForgetInfo parseJSONWithGson(String jsonData) {
        Gson gson = new Gson();
        // Gson fills ForgetInfo by matching JSON keys to its field names, and a new Gson is built
        // on each call.
        ForgetInfo forgetInfo = gson.fromJson(jsonData, ForgetInfo.class);
        return forgetInfo;
    }

}
