/*
 * Lets JavaScript in a WebView call into Java: each annotated method forwards its string argument
 * to one listener, tagged with one of three flag strings so a single callback can tell the calls
 * apart.
 */
package com.braderia.zyz.dajiankangdiantongbao.js;

import android.webkit.JavascriptInterface;

public class AndroidJs {

    public static String shareFlag = "share";
    public static String wxLogFlag ="wxLogFlag";
    public static String appLogFlag ="appLogFlag";

    JsCallBackListener listener;
    /**
     * Bridge methods run on the WebView's own background thread, so an implementation touching
     * views must switch to the main thread.
     */
    public interface JsCallBackListener{
        void jsCallListener(String flag, String data);
    }
    public AndroidJs(JsCallBackListener listener){
        this.listener = listener;
    }

    @JavascriptInterface
    public void wxLogin(String wxState){
        // With a null listener the call from the page is silently ignored.
        if (listener != null) {
            listener.jsCallListener(wxLogFlag, wxState);
        }
    }
    @JavascriptInterface
    public void iPhoneShare(String shareData){
        if (listener != null) {
            listener.jsCallListener(shareFlag, shareData);
        }
    }
    @JavascriptInterface
    public void appLogin(String appState){
        if (listener != null) {
            listener.jsCallListener(appLogFlag, appState);
        }
    }
}
