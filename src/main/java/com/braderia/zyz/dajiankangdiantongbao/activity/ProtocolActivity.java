/*
 * Shows the app protocol in a WebView as HTML built from string resources, with a loading
 * animation that is swapped out after a fixed delay. body() builds the page once in onCreate. The
 * WebViewClient keeps the view on that page by sending every link elsewhere: web links go to
 * RegisterPolicyActivity under the "loadUrl" extra it reads, and other schemes go to whichever app
 * handles ACTION_VIEW. The screen finishes itself in onPause, so opening a link, or anything else
 * that covers it, closes it.
 */
package com.braderia.zyz.dajiankangdiantongbao.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.braderia.zyz.dajiankangdiantongbao.R;
import com.braderia.zyz.dajiankangdiantongbao.utils.StatusBarUtil;
import com.braderia.zyz.dajiankangdiantongbao.view.ThreePointLoadingView;

public class ProtocolActivity extends AppCompatActivity {

    private WebView protocolWeb;
    private LinearLayout policyExit;
    /**
     * Shown in place of protocolWeb until the delayed task in onCreate swaps the two views.
     */
    private ThreePointLoadingView protocolLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }

        protocolWeb = (WebView) findViewById(R.id.protocol_web);
        policyExit = (LinearLayout) findViewById(R.id.ll_policy_exit);
        protocolLoad = (ThreePointLoadingView) findViewById(R.id.protocol_load);
        // The swap runs 2000 ms after onCreate whatever the page's load state; the text comes from
        // local resources rather than a URL. A Handler made with no looper argument uses the
        // current thread's looper, here the main thread, so run() may touch the views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                protocolLoad.setVisibility(View.GONE);
                protocolWeb.setVisibility(View.VISIBLE);
            }
        }, 2000);
        String data = body();
        // A null base URL makes the WebView treat the page as about:blank, and "utf-8" matches the
        // charset that body() declares in its meta tag.
        protocolWeb.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        policyExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        protocolWeb.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every branch sets this to true, so the WebView itself never leaves the protocol
                // page; each tapped link opens in another activity or app instead.
                boolean result = false;
                // http and https links open inside the app in RegisterPolicyActivity, which reads
                // the same "loadUrl" extra; the two branches differ only in the scheme they test.
                if (url != null && url.startsWith("http:")) {
                    Intent intent = new Intent(ProtocolActivity.this, RegisterPolicyActivity.class);
                    intent.putExtra("loadUrl", url);
                    startActivity(intent);
                    result = true;
                } else if (url != null && url.startsWith("https:")) {
                    Intent intent = new Intent(ProtocolActivity.this, RegisterPolicyActivity.class);
                    intent.putExtra("loadUrl", url);
                    startActivity(intent);
                    result = true;
                } else {
                    // Any other scheme, such as a mailto: or tel: link, is handed to the system.
                    // If no app accepts it, the ActivityNotFoundException is only printed and the
                    // tap has no visible effect.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Puts the 83 string resources app_protocol00 to app_protocol82, in numeric order, inside one
     * styled paragraph; word-break:break-all lets long unspaced text wrap at any character. Each
     * resource is inserted as it is, so HTML tags inside a resource are rendered as markup rather
     * than shown as text. A new part needs its own append before the closing tags.
     */
    private String body() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
                "<body><p style=\"word-break:break-all;font-size:16px;padding:12px;\">");
        buffer.append(getResources().getString(R.string.app_protocol00));
        buffer.append(getResources().getString(R.string.app_protocol01));
        buffer.append(getResources().getString(R.string.app_protocol02));
        buffer.append(getResources().getString(R.string.app_protocol03));
        buffer.append(getResources().getString(R.string.app_protocol04));
        buffer.append(getResources().getString(R.string.app_protocol05));
        buffer.append(getResources().getString(R.string.app_protocol06));
        buffer.append(getResources().getString(R.string.app_protocol07));
        buffer.append(getResources().getString(R.string.app_protocol08));
        buffer.append(getResources().getString(R.string.app_protocol09));
        buffer.append(getResources().getString(R.string.app_protocol10));
        buffer.append(getResources().getString(R.string.app_protocol11));
        buffer.append(getResources().getString(R.string.app_protocol12));
        buffer.append(getResources().getString(R.string.app_protocol13));
        buffer.append(getResources().getString(R.string.app_protocol14));
        buffer.append(getResources().getString(R.string.app_protocol15));
        buffer.append(getResources().getString(R.string.app_protocol16));
        buffer.append(getResources().getString(R.string.app_protocol17));
        buffer.append(getResources().getString(R.string.app_protocol18));
        buffer.append(getResources().getString(R.string.app_protocol19));
        buffer.append(getResources().getString(R.string.app_protocol20));
        buffer.append(getResources().getString(R.string.app_protocol21));
        buffer.append(getResources().getString(R.string.app_protocol22));
        buffer.append(getResources().getString(R.string.app_protocol23));
        buffer.append(getResources().getString(R.string.app_protocol24));
        buffer.append(getResources().getString(R.string.app_protocol25));
        buffer.append(getResources().getString(R.string.app_protocol26));
        buffer.append(getResources().getString(R.string.app_protocol27));
        buffer.append(getResources().getString(R.string.app_protocol28));
        buffer.append(getResources().getString(R.string.app_protocol29));
        buffer.append(getResources().getString(R.string.app_protocol30));
        buffer.append(getResources().getString(R.string.app_protocol31));
        buffer.append(getResources().getString(R.string.app_protocol32));
        buffer.append(getResources().getString(R.string.app_protocol33));
        buffer.append(getResources().getString(R.string.app_protocol34));
        buffer.append(getResources().getString(R.string.app_protocol35));
        buffer.append(getResources().getString(R.string.app_protocol36));
        buffer.append(getResources().getString(R.string.app_protocol37));
        buffer.append(getResources().getString(R.string.app_protocol38));
        buffer.append(getResources().getString(R.string.app_protocol39));
        buffer.append(getResources().getString(R.string.app_protocol40));
        buffer.append(getResources().getString(R.string.app_protocol41));
        buffer.append(getResources().getString(R.string.app_protocol42));
        buffer.append(getResources().getString(R.string.app_protocol43));
        buffer.append(getResources().getString(R.string.app_protocol44));
        buffer.append(getResources().getString(R.string.app_protocol45));
        buffer.append(getResources().getString(R.string.app_protocol46));
        buffer.append(getResources().getString(R.string.app_protocol47));
        buffer.append(getResources().getString(R.string.app_protocol48));
        buffer.append(getResources().getString(R.string.app_protocol49));
        buffer.append(getResources().getString(R.string.app_protocol50));
        buffer.append(getResources().getString(R.string.app_protocol51));
        buffer.append(getResources().getString(R.string.app_protocol52));
        buffer.append(getResources().getString(R.string.app_protocol53));
        buffer.append(getResources().getString(R.string.app_protocol54));
        buffer.append(getResources().getString(R.string.app_protocol55));
        buffer.append(getResources().getString(R.string.app_protocol56));
        buffer.append(getResources().getString(R.string.app_protocol57));
        buffer.append(getResources().getString(R.string.app_protocol58));
        buffer.append(getResources().getString(R.string.app_protocol59));
        buffer.append(getResources().getString(R.string.app_protocol60));
        buffer.append(getResources().getString(R.string.app_protocol61));
        buffer.append(getResources().getString(R.string.app_protocol62));
        buffer.append(getResources().getString(R.string.app_protocol63));
        buffer.append(getResources().getString(R.string.app_protocol64));
        buffer.append(getResources().getString(R.string.app_protocol65));
        buffer.append(getResources().getString(R.string.app_protocol66));
        buffer.append(getResources().getString(R.string.app_protocol67));
        buffer.append(getResources().getString(R.string.app_protocol68));
        buffer.append(getResources().getString(R.string.app_protocol69));
        buffer.append(getResources().getString(R.string.app_protocol70));
        buffer.append(getResources().getString(R.string.app_protocol71));
        buffer.append(getResources().getString(R.string.app_protocol72));
        buffer.append(getResources().getString(R.string.app_protocol73));
        buffer.append(getResources().getString(R.string.app_protocol74));
        buffer.append(getResources().getString(R.string.app_protocol75));
        buffer.append(getResources().getString(R.string.app_protocol76));
        buffer.append(getResources().getString(R.string.app_protocol77));
        buffer.append(getResources().getString(R.string.app_protocol78));
        buffer.append(getResources().getString(R.string.app_protocol79));
        buffer.append(getResources().getString(R.string.app_protocol80));
        buffer.append(getResources().getString(R.string.app_protocol81));
        buffer.append(getResources().getString(R.string.app_protocol82));
        buffer.append("</p></body></html>");
        return buffer.toString();
    }

    /**
     * Any pause finishes the activity. Starting RegisterPolicyActivity from a link pauses this
     * one, so back from the linked page returns to the screen beneath rather than to the protocol.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
