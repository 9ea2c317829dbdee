/*
 * Robolectric tests of start-up from the launcher intent. The entry screen hands over to
 * MainActivity, whose splash gives way to a consent dialog after 3 s. Without a network, the entry
 * screen stays, warns with a centred toast and needs two back presses to exit.
 */
package com.braderia.zyz.dajiankangdiantongbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.braderia.zyz.dajiankangdiantongbao.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The app's start in its host (README): the launcher activity from the manifest's launch intent,
 * then each activity it starts, printing every screen reached. It is also the launch job's test.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensMainWithSplashThenConsent() {
        // Resolves the launcher activity from the manifest, as the system would for a home-screen
        // tap.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity entry = Host.start(launch);
        Activity main = Host.follow(entry);
        // The entry screen finishes itself once it has started the main screen.
        assertTrue(entry.isFinishing());
        assertTrue(main instanceof MainActivity);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_qidongye).getVisibility());

        // Advancing the looper clock by 3 seconds ends the splash; by then the splash is gone and
        // the consent dialog is showing.
        idleMainLooper(3, TimeUnit.SECONDS);
        Host.print(main);
        assertEquals(View.GONE, main.findViewById(R.id.fl_qidongye).getVisibility());
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull(consent);
        assertTrue(consent.isShowing());
    }

    @Test
    public void offlineLaunchStaysWithACentreToastAndBackTwiceExits() throws InterruptedException {
        // A null active network is how the app sees that there is no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        Activity entry = Host.start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID));
        idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("您当前网络没有连接，请连接网络", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        // Offline, the entry screen starts nothing and stays.
        assertNull(shadowOf(entry).getNextStartedActivity());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        Thread.sleep(2100); // the 2 s window is measured by the wall clock, from the screen's creation on
        // The first back press only warns and arms the exit; the second, right after it, finishes
        // the screen.
        entry.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("连续按2次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(entry.isFinishing());
        entry.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue("AppManager.AppExit finishes the screen", entry.isFinishing());
    }
}
