/*
 * Bridges calls made from page JavaScript in a WebView to native actions. Each
 * @JavascriptInterface method takes a string from the page and does one of two things: it acts
 * through the context given to the constructor (clipboard, toasts, starting AboutActivity,
 * save-image and share dialogs), or it forwards to MainActivity.getInstance() or to the WeChat API
 * object held by MyApp. JSON arguments to sendImages, iPhoneShare and wxShare pass through
 * removeBOM before parsing, while wxPayWithGoodsList parses its argument directly. sendImages,
 * iPhoneShare and wxShare only print a caught parse error; sendQRcode and wxPayWithGoodsList
 * report failure with a toast.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.braderia.zyz.dajiankangdiantongbao.activity.AboutActivity;
import com.braderia.zyz.dajiankangdiantongbao.activity.MainActivity;
import com.braderia.zyz.dajiankangdiantongbao.app.MyApp;
import com.braderia.zyz.dajiankangdiantongbao.bean.ShareInfo;
import com.braderia.zyz.dajiankangdiantongbao.view.IosAlertDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface {

    private static final String TAG = "JavaScriptInterface";
    /**
     * Taken from the application object in the constructor, which casts getApplicationContext() to
     * MyApp, so the app's application class must be MyApp; only wxPayWithGoodsList uses it.
     */
    private IWXAPI api;
    Context mContxt;
    Activity activity;

    public JavaScriptInterface(Context context) {
        this.activity = (Activity) mContxt;
        this.mContxt = context;
        this.api = ((MyApp) context.getApplicationContext()).api;
    }

    @JavascriptInterface
    public void wxLogin(String data) {

    }

    @JavascriptInterface
    public void sendQRcode(String base64) {
        try {
            // Keeping only the text after the last comma drops a data-URL header, so
            // "data:image/png;base64,abc" becomes "abc". A string with no comma passes through
            // whole, and an empty one stays empty, so showDialog shows nothing. Null input, or a
            // string made only of commas, throws inside the try and ends in the failure toast.
            String[] splits = base64.split(",");
            String newstr = splits[splits.length - 1];
            showDialog(newstr, "是否保存二维码图片", true);
        } catch (Exception e) {
            ToastUtil.showToast(mContxt, "保存失败");
        }
    }

    /**
     * Unlike sendQRcode, the string reaches showDialog with any header intact, and isQRcode false
     * makes the save step decode it with BitmapUtil.getBitMBitmap.
     */
    @JavascriptInterface
    public void sendImage(String base64) {
        showDialog(base64, "是否保存图片", false);
    }

    @JavascriptInterface
    public void copyText(String data) {
        copy(data);
    }

    /**
     * Like thirdAppNavigation, videoPlayMode, appLogin, mainShare and safetyExit, this passes its
     * argument unchanged to the MainActivity instance and checks nothing itself.
     */
    @JavascriptInterface
    public void livePush(String url) {
        MainActivity.getInstance().livePush(url);
    }

    @JavascriptInterface
    public void sendImages(String params) {
        try {
            // The payload must be a JSON object with an "img" array and a "content" string. A
            // missing key throws JSONException, which is only printed, so no dialog appears. The
            // list keeps the array's order.
            JSONObject object = new JSONObject(removeBOM(params));
            JSONArray arrays = object.getJSONArray("img");
            String content = object.getString("content");
            List<String> list = new ArrayList();
            for (int i = 0; i < arrays.length(); i++) {
                String pic = (String) arrays.get(i);
                list.add(pic);
            }
            DialogUtil.getInstance(mContxt).show(content, list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not exposed to the page; copyText is the bridge entry. It puts the text on the primary
     * clipboard as an unlabelled plain-text clip, replacing what was there.
     */
    public void copy(String content) {
        ClipboardManager cm = (ClipboardManager) mContxt.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText(null, content);
        cm.setPrimaryClip(mClipData);
    }

    @JavascriptInterface
    public void shareImage(String base64) {
        // Strips a data-URL header the same way sendQRcode does, but outside any try block.
        // ShareDialogUtil.show then decodes the remainder and shows nothing if decoding yields
        // null.
        String[] splits = base64.split(",");
        String newstr = splits[splits.length - 1];
        ShareDialogUtil.getInstance(mContxt).show(newstr);
    }

    @JavascriptInterface
    public void thirdAppNavigation(String data) {
        MainActivity.getInstance().popupNavigation(data);
    }

    /**
     * Null or empty input shows nothing. Decoding waits for the save button, so a cancelled dialog
     * never builds a bitmap. isQRcode chooses the decoder: true comes from sendQRcode, which has
     * already cut off any header, and false from sendImage, which passes the raw string.
     */
    private void showDialog(final String base64, String message, final boolean isQRcode) {
        if (!TextUtils.isEmpty(base64)) {
            IosAlertDialog.getInstance(mContxt).setGone().setMsg(message).setNegativeButton("取消", null).setPositiveButton("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isQRcode) {
                        BitmapUtil.saveImageToGallery(mContxt, Base64Util.base642Bitmap(base64));
                    } else {
                        BitmapUtil.saveImageToGallery(mContxt, BitmapUtil.getBitMBitmap(base64));
                    }
                }
            }).setCancelable(false).show();
        }
    }

    @JavascriptInterface
    public void appAbout(String data) {
        Intent intent = new Intent(mContxt, AboutActivity.class);
        mContxt.startActivity(intent);
    }

    @JavascriptInterface
    public void videoPlayMode(String orientation) {
        MainActivity.getInstance().videoPlayMode(orientation);
    }

    @JavascriptInterface
    public void appLogin(String data) {
        MainActivity.getInstance().LoginApp(data);
    }

    @JavascriptInterface
    public void mainShare(String data) {
        MainActivity.getInstance().mainShare(data);
    }

    /**
     * Expects JSON that Gson maps onto ShareInfo. It matches wxShare except that it passes true as
     * the last argument to MainActivity.share.
     */
    @JavascriptInterface
    public void iPhoneShare(String data) {
        try {
            String shareStr = removeBOM(data);
            Gson gson = new Gson();
            ShareInfo shareInfo = gson.fromJson(shareStr, ShareInfo.class);
            MainActivity.getInstance().share(shareInfo.getTitle(), shareInfo.getShareUrl(), shareInfo.getDescr(),
                    shareInfo.getThumImage(), true);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void wxShare(String data) {
        try {
            String shareStr = removeBOM(data);
            Gson gson = new Gson();
            ShareInfo shareInfo = gson.fromJson(shareStr, ShareInfo.class);
            MainActivity.getInstance().share(shareInfo.getTitle(), shareInfo.getShareUrl(), shareInfo.getDescr(),
                    shareInfo.getThumImage(), false);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void wxPayWithGoodsList(String data) {
        try {
            // Reads appid, partnerid, prepayid, package, noncestr, timestamp and sign with
            // getString. If any is missing, the JSONException skips api.sendReq and shows the
            // failure toast, so a partly filled request is never sent.
            JSONObject json = new JSONObject(data);
            PayReq request = new PayReq();
            request.appId = json.getString("appid");
            request.partnerId = json.getString("partnerid"); // api接口中取到的  merchant id
            request.prepayId = json.getString("prepayid");
            request.packageValue = json.getString("package");
            request.nonceStr = json.getString("noncestr");
            request.timeStamp = json.getString("timestamp");
            request.sign = json.getString("sign");
            Log.d("end123", json.getString("appid") + json.getString("prepayid"));
            api.sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContxt, "支付失败");
        }

    }

    /**
     * The only bridge method with a return value: the page receives, synchronously, whatever
     * SpUtils yields for key "wx_code".
     */
    @JavascriptInterface
    public String wxLog() {
        String code = SpUtils.getString(mContxt, "wx_code", "wx_code");
        return code;
    }

    @JavascriptInterface
    public void showWith(String ms) {
        Toast.makeText(mContxt, ms, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void getLocalAppVersion() {

    }

    @JavascriptInterface
    public void safetyExit() {
        MainActivity.getInstance().clearCookie();
    }

    public static final String removeBOM(String data) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }

        if (data.startsWith("\ufeff")) {
            return data.substring(1);
        } else {
            return data;
        }
    }
}
