// Stand-in for the AgentWeb library: an android.webkit.WebView filling the given parent, with the
// JS entrance, URL loader and back navigation the app calls. An activity that implements IVideo
// gets the page's full-screen video views.
package com.just.agentweb;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class AgentWeb {
    private final WebView webView;

    public AgentWeb(Activity activity, ViewGroup parent) {
        webView = new WebView(activity);
        parent.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (activity instanceof IVideo) {
            final IVideo video = (IVideo) activity;
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    video.onShowCustomView(view, callback);
                }

                @Override
                public void onHideCustomView() {
                    video.onHideCustomView();
                }
            });
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return new JsAccessEntrace();
    }

    public UrlLoader getUrlLoader() {
        return new UrlLoader();
    }

    /** Goes back in the page history when it can; tells whether it did. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public class JsAccessEntrace {
        /** Calls the page's JavaScript function of that name, without arguments. */
        public void quickCallJs(String method) {
            webView.loadUrl("javascript:" + method + "()");
        }
    }

    public class UrlLoader {
        public void loadUrl(String url) {
            webView.loadUrl(url);
        }
    }
}
