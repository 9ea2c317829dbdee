package com.braderia.zyz.dajiankangdiantongbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.braderia.zyz.dajiankangdiantongbao.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The app's start in its host (README): the launcher activity from the manifest's launch intent,
 * then each activity it starts, printing every screen reached. It is also the launch job's test.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensMainWithSplashThenConsent() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity entry = Host.start(launch);
        Activity main = Host.follow(entry);
        assertTrue(entry.isFinishing());
        assertTrue(main instanceof MainActivity);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_qidongye).getVisibility());

        idleMainLooper(3, TimeUnit.SECONDS);
        Host.print(main);
        assertEquals(View.GONE, main.findViewById(R.id.fl_qidongye).getVisibility());
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull(consent);
        assertTrue(consent.isShowing());
    }
}
