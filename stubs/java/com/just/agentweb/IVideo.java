// Stand-in for AgentWeb's IVideo: told when the page shows or hides a full-screen video view.
package com.just.agentweb;

import android.view.View;
import android.webkit.WebChromeClient;

public interface IVideo {
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    boolean isVideoState();
}
