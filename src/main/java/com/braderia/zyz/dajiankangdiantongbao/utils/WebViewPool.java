/*
 * Keeps idle WebView instances for reuse. getAndroidWebView takes a pooled view or creates one
 * wrapped in a MutableContextWrapper, points it at the caller's context and applies the same
 * settings each time. removeAndroidWebView detaches and blanks a view, then parks it on the
 * application context or destroys it. Without an earlier init call, every returned view is
 * destroyed.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

//WebView 复用池
public class WebViewPool {

    private static WebViewPool instance;
    private static Context appContext;
    private final List<WebView> pool = new ArrayList<WebView>();
    /**
     * One idle WebView is kept by default; a size of 0 destroys each returned view.
     */
    private int maxPoolSize = 1;

    public static WebViewPool getInstance() {
        if (instance == null) {
            instance = new WebViewPool();
        }
        return instance;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    /** 从池中取出 WebView(或新建), 绑定到给定的 context */
    public WebView getAndroidWebView(Context context) {
        WebView webView;
        if (pool.isEmpty()) {
            // The wrapper lets the base context be swapped later, so a pooled view can move
            // between Activities without holding the previous one.
            webView = new WebView(new MutableContextWrapper(context));
        } else {
            webView = pool.remove(0);
            ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        return webView;
    }

    /** 回收 WebView: 池未满时清空后放回, 否则销毁 */
    public void removeAndroidWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("about:blank");
        webView.clearHistory();
        // A view is kept only when the pool has room, init has run and its context is a
        // MutableContextWrapper as for views created here; with maxPoolSize 1, a second view
        // returned while one is idle is destroyed.
        if (pool.size() < maxPoolSize && appContext != null && webView.getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) webView.getContext()).setBaseContext(appContext);
            pool.add(webView);
        } else {
            webView.destroy();
        }
    }
}
