/*
 * Displays one web page, whose address arrives in the "loadUrl" extra, as a view-only preview.
 * isBrowse holds the state: it is true until the first page finishes loading. Any page that starts
 * loading after that is undone with goBack and answered with a dialog whose button closes the
 * screen. Link taps load in this WebView so they reach that check instead of leaving the app.
 */
package com.braderia.zyz.dajiankangdiantongbao.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.braderia.zyz.dajiankangdiantongbao.R;
import com.braderia.zyz.dajiankangdiantongbao.utils.StatusBarUtil;
import com.braderia.zyz.dajiankangdiantongbao.view.IosAlertDialog;
import com.braderia.zyz.dajiankangdiantongbao.view.ThreePointLoadingView;

public class RegisterPolicyActivity extends AppCompatActivity {

    private WebView webView;
    private ThreePointLoadingView loadingView;
    private String url;
    private LinearLayout llPolicyExit;
    /**
     * True only until the first onPageFinished; from then on each new page load is refused.
     */
    private boolean isBrowse = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_policy);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this,0x55000000);
        }

        webView = (WebView) findViewById(R.id.webpolicy);
        loadingView = (ThreePointLoadingView) findViewById(R.id.web_progress);
        llPolicyExit = (LinearLayout) findViewById(R.id.ll_policy_exit);
        url = getIntent().getStringExtra("loadUrl");
        WebSettings websettings = webView.getSettings();
        //支持javascript
        websettings.setJavaScriptEnabled(true);
        llPolicyExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view sends it through onPageStarted, where
                // isBrowse decides whether it may stay.
                view.loadUrl(url);
                return true;
            }
            //开始载入页面
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Example: the first page loads and sets isBrowse to false. A tapped link then
                // starts a second load, goBack returns to the first page, and the non-cancelable
                // dialog ends the activity.
                if(!isBrowse){
                    webView.goBack();
                    IosAlertDialog.getInstance(RegisterPolicyActivity.this).setGone().setTitle("温馨提示")
                            .setMsg("本页面只供于展示，不提供任何功能，如需浏览使用请同意协议后在进行使用").setPositiveButton("好的",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }).setCancelable(false).show();
                }
            }
            //载入页面完成
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Closing the gate here means only the page loaded first can be viewed.
                isBrowse = false;
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        // As in ProtocolActivity, any pause, including the screen turning off, ends this screen.
        finish();
    }

}
