/*
 * Receives the results that the WeChat SDK routes back after share, login and payment requests,
 * and onResp dispatches on the response type. A successful share either makes MainActivity send a
 * request to its stored share_url or shows a toast. Payment codes map to toasts, and both of these
 * branches then finish the activity. A successful login saves the authorization code, sends it to
 * the backend through HttpClient, parses the JSON reply into WxLoginInfo and posts it on the
 * default EventBus before finishing. Failures go through defaultHandle, which queues a toast on
 * the main thread and finishes. The static initWeiXin helper creates and registers an IWXAPI for a
 * given app id.
 */
package com.braderia.zyz.dajiankangdiantongbao.wxapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.braderia.zyz.dajiankangdiantongbao.activity.MainActivity;
import com.braderia.zyz.dajiankangdiantongbao.bean.WxLoginInfo;
import com.braderia.zyz.dajiankangdiantongbao.http.HttpClient;
import com.braderia.zyz.dajiankangdiantongbao.utils.SpUtils;
import com.braderia.zyz.dajiankangdiantongbao.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

    /**
     * An empty app id only produces a toast; creation and registration still run with that id.
     */
    public static IWXAPI initWeiXin(Context mContext,@NonNull String WEIXIN_APP_ID){
        if (TextUtils.isEmpty(WEIXIN_APP_ID)) {
            Toast.makeText(mContext.getApplicationContext(), "app_id 不能为空", Toast.LENGTH_SHORT).show();
        }

        IWXAPI api = WXAPIFactory.createWXAPI(mContext, WEIXIN_APP_ID, true);
        api.registerApp(WEIXIN_APP_ID);
        return api;
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are not handled, and the activity just closes.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        //分享回调
        if (baseResp.getType()==ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // Only ERR_OK does anything; every other share result just falls through to finish.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // share_url is read from the MainActivity instance; a null or empty value
                    // leads to a success toast instead of a request.
                    String url = MainActivity.getInstance().share_url;
                    if (url != null&&!url.equals("")){
                        MainActivity.getInstance().postRequest(url);
                    }else{
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(WXEntryActivity.this,"分享成功");
                            }
                        });
                    }
                    break;

                default:
                    break;
            }
            // Runs after every share result, so the activity closes whether or not the share
            // succeeded.
            finish();
        }else if (baseResp.getType()==ConstantsAPI.COMMAND_SENDAUTH){
            //登录回调
            hanleCode(baseResp);
        }else if (baseResp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX){
            //微信支付回调
            int errCode = baseResp.errCode;
            // Only success, common error and user cancel get a toast; any other payment code
            // finishes without a message.
            switch (errCode){
                case BaseResp.ErrCode.ERR_OK://成功
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(WXEntryActivity.this,"支付成功");
                        }
                    });
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(WXEntryActivity.this,"支付未完成");
                        }
                    });
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL: //用户取消
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(WXEntryActivity.this,"支付失败");
                        }
                    });
            }
            finish();
        }
    }

    /**
     * ERR_OK continues to the backend login, and the five listed failure codes toast and finish
     * through defaultHandle; any other code matches no case, so nothing is shown and the activity
     * stays open.
     */
    private void hanleCode(BaseResp baseResp) {
        log("errCode=" + baseResp.errCode);
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                sendInfoToserver(baseResp);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                defaultHandle("取消登录");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                defaultHandle("拒绝授权微信信息，登录失败");
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                defaultHandle("信息发送失败，检查网络状态");
                break;
            case BaseResp.ErrCode.ERR_BAN:
                defaultHandle("登录失败");
                break;
            case BaseResp.ErrCode.ERR_COMM:
                defaultHandle("登录失败");
                break;
        }
    }

    private void log(String msg) {
        Log.e("apd", msg);
    }


    private void sendInfoToserver(BaseResp baseResp) {
        String url = "https://api.example/wx/applogin";//自己App 后台登入接口
        // The cast holds because this method is reached only from hanleCode's ERR_OK case, which
        // onResp calls only for COMMAND_SENDAUTH responses.
        SendAuth.Resp response = (SendAuth.Resp) baseResp;
        String code = response.code;
        // The code is saved under "wx_code" before the request is sent, so it stays stored even if
        // the request fails.
        SpUtils.putString(this, "wx_code", code);

        // The reply is handled later in this callback, and this method returns as soon as the
        // request is sent.
        HttpClient.httpWxGetRequest(url, code, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                log("信息发送失败，检查网络状态");
                defaultHandle("信息发送失败，检查网络状态");
            }

            @Override
            public void onResponse(String response, int id) {
                log("response=" + response);
                Gson gson = new Gson();
                WxLoginInfo info;
                try {
                    // Gson returns null for an empty reply string, which the null check below
                    // treats the same as a parse error.
                    info = gson.fromJson(response, WxLoginInfo.class);
                } catch (JsonSyntaxException e) {
                    info = null;
                }
                log("info=" + info);
                // A reply that does not parse, or parses to null, counts as failure; a parsed reply
                // goes to HomeMainActivity.
                if (info == null) {//登录失败
                    defaultHandle("登录失败");
                } else {
                    // Subscribers for WxLoginInfo on the default EventBus receive the login
                    // result, and the activity then closes.
                    EventBus.getDefault().post(info);
                    finish();
                }
            }
        });
    }

    /**
     * Common failure path: the toast is only queued, while finish runs at once.
     */
    private void defaultHandle(String msg) {
        show(msg);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posting to the main looper lets show be called from the network callback as well as from the
     * UI thread.
     */
    private void show(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(WXEntryActivity.this, msg);
            }
        });

    }
}
