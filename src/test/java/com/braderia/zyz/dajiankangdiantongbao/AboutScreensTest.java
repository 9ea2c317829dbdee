/*
 * Robolectric tests of the about screen reached through the page bridge, the user agreement and
 * the policy page. Each test starts its screen through Host and drives it by clicks, dialog
 * buttons or direct WebViewClient callbacks. It then checks texts, visibility and the intents the
 * screen starts. The helpers confirm and next share one pattern: click a view, then read what
 * followed, either the latest dialog or the next started activity.
 */
package com.braderia.zyz.dajiankangdiantongbao;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.braderia.zyz.dajiankangdiantongbao.activity.MainActivity;
import com.braderia.zyz.dajiankangdiantongbao.activity.ProtocolActivity;
import com.braderia.zyz.dajiankangdiantongbao.activity.RegisterPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** About (from the bridge), the user agreement and the read-only policy page. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreensTest {

    private static final String PRIVACY = "https://www.sample-app.example/home/index/privacy_policy";
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a view, then the confirm button of the dialog it opened; returns the dialog's texts. */
    private static String confirm(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String texts = Host.texts(dialog.getWindow().getDecorView()).toString();
        dialog.findViewById(R.id.alert_positive).performClick();
        // Runs the main looper so that work posted by the confirm button, such as updating a
        // label, has finished before the caller asserts.
        idleMainLooper();
        return texts;
    }

    private static Intent next(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutShowsVersionAndCacheSizeClearsTheCacheAndOpensDialerAgreementAndPolicy() throws Exception {
        MainActivity main = MainShellTest.shell();
        // 1536 KiB written into the cache directory should show as 1.5MB, since 1536 / 1024 = 1.5.
        File cached = new File(main.getCacheDir(), "shell_page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1536 * 1024]);
        }
        // The bridge call starts the about screen, and Host.follow then launches the intent it
        // queued.
        MainShellTest.bridge(main).appAbout("");
        Activity about = Host.follow(main);
        assertEquals("2.5.03", text(about, R.id.tv_version));
        assertEquals("1.5MB", text(about, R.id.tv_cache));

        assertTrue(confirm(about, R.id.tv_clear_cache).contains("确认要清理缓存吗？"));
        assertFalse(cached.exists());
        // The size label must read 0K once the cache file is gone.
        assertEquals("0K", text(about, R.id.tv_cache));

        // The customer-service dialog shows the number with dashes; confirming it opens the dialer
        // with the digits only, not a direct call.
        assertTrue(confirm(about, R.id.tv_customer).contains("400-000-0000"));
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        assertEquals(ProtocolActivity.class.getName(), next(about, R.id.tv_user).getComponent().getClassName());
        Intent privacy = next(about, R.id.tv_privacy);
        assertEquals(RegisterPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(PRIVACY, privacy.getStringExtra("loadUrl"));
    }

    @Test
    public void agreementShowsTheJoinedSectionsAfterItsLoadingViewAndSendsLinksToThePolicyPage() {
        Activity protocol = Host.start(new Intent(app, ProtocolActivity.class));
        WebView web = protocol.findViewById(R.id.protocol_web);
        // The agreement is not loaded from a URL but built as HTML from string resources, opening
        // with sections 00 and 01 joined and closing with section 82.
        String data = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(data.contains("<body><p style=\"word-break:break-all;font-size:16px;padding:12px;\">"
                + protocol.getString(R.string.app_protocol00) + protocol.getString(R.string.app_protocol01)));
        assertTrue(data.endsWith(protocol.getString(R.string.app_protocol82) + "</p></body></html>"));
        View loading = protocol.findViewById(R.id.protocol_load);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The loading view stays up until the looper clock has advanced 2 seconds; only then is
        // the web view shown.
        idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // Calls the client directly, as a tapped link would; the agreement must hand the link to
        // the policy screen under the loadUrl extra.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PRIVACY);
        Intent policy = shadowOf(protocol).getNextStartedActivity();
        assertEquals(RegisterPolicyActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals(PRIVACY, policy.getStringExtra("loadUrl"));
    }

    @Test
    public void policyPageShowsItsOnePageAndAFurtherNavigationGoesBackAndEndsIt() {
        Activity policy = Host.start(new Intent(app, RegisterPolicyActivity.class).putExtra("loadUrl", PRIVACY));
        WebView web = policy.findViewById(R.id.webpolicy);
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();
        assertEquals(PRIVACY, shadow.getLastLoadedUrl());
        // Pushes each load onto the shadow's history so that going back and getUrl have entries to
        // work on.
        shadow.pushEntryToHistory(PRIVACY);
        client.onPageStarted(web, PRIVACY, null);
        client.onPageFinished(web, PRIVACY);
        // Finishing the first page hides the progress bar and shows the page.
        assertEquals(View.GONE, policy.findViewById(R.id.web_progress).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        String further = "https://www.sample-app.example/home/index/index";
        // A further link is taken over by the client, which loads it itself and returns true.
        assertTrue(client.shouldOverrideUrlLoading(web, further));
        assertEquals(further, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(further);
        client.onPageStarted(web, further, null);
        // Starting any page after the first sends the view back to the policy page and opens a
        // notice that cannot be cancelled; its confirm button ends the activity.
        assertEquals(PRIVACY, web.getUrl());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertFalse(shadowOf(notice).isCancelable());
        assertTrue(Host.texts(notice.getWindow().getDecorView()).contains("温馨提示"));
        notice.findViewById(R.id.alert_positive).performClick();
        assertTrue(policy.isFinishing());
    }
}
