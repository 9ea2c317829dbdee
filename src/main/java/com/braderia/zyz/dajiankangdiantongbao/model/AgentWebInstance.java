/*
 * Builds an AgentWeb inside the given parent layout and prepares its WebView. It enables
 * JavaScript, installs the caller's WebViewClient and exposes an AndroidJs bridge, built from the
 * listener, to page scripts under the name dtb. It then starts loading url, so the returned
 * AgentWeb is already loading.
 */
package com.braderia.zyz.dajiankangdiantongbao.model;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.braderia.zyz.dajiankangdiantongbao.js.AndroidJs;
import com.just.agentweb.AgentWeb;

/**
 * AgentWeb 网页：JS 对象 "dtb" 与主页面相同
 */
public class AgentWebInstance {

    public static AgentWeb getCommonAgentWeb(Activity activity, LinearLayout parent, WebViewClient client,
                                             String url, AndroidJs.JsCallBackListener listener) {
        AgentWeb agentWeb = new AgentWeb(activity, parent);
        WebView webView = agentWeb.getWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(client);
        // Registered before loadUrl, so the first page loaded can already see dtb.
        webView.addJavascriptInterface(new AndroidJs(listener), "dtb");
        agentWeb.getUrlLoader().loadUrl(url);
        return agentWeb;
    }
}
