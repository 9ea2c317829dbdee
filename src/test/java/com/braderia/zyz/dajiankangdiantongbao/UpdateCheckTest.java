package com.braderia.zyz.dajiankangdiantongbao;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;

import com.braderia.zyz.dajiankangdiantongbao.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The update check: the backend's portal.json (versionCode 75) against this app's 74. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /** Starts the shell, answers its permission request as the system would, waits for the offer. */
    private static Dialog offer() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = MainShellTest.shell();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = main.checkSelfPermission(request.requestedPermissions[i]);
        }
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(offer.getWindow().getDecorView()).containsAll(
                Arrays.asList("有新的版本可以更新了", "1. 修复已知问题\n2. 优化使用体验", "稍后再说", "立即更新")));
        return offer;
    }

    @Test
    public void newerVersionIsOfferedDownloadedWithProgressAndItsSignatureChecked() {
        Dialog later = offer();
        later.findViewById(R.id.alert_negative).performClick();
        idleMainLooper();
        assertFalse(later.isShowing());
        assertSame("nothing follows 稍后再说", later, ShadowDialog.getLatestDialog());
        assertNotNull(Host.backendLog("REQ GET image.portal.example/Uploads/file/apps/portal.json 200 https"));

        Dialog offer = offer();
        offer.findViewById(R.id.alert_positive).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertNotNull(progress.findViewById(R.id.progress));
        Host.await(() -> !progress.isShowing());
        assertNotNull(Host.backendLog("REQ GET image.portal.example/Uploads/file/apps/portal_2.5.04.apk 200"));
        // The served package is the unsigned app-res.apk: the signature check refuses it and deletes it.
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "braderia/portal_2.5.04.apk").exists());
    }

    /** A download that fails (here its file can't be written) closes the progress and says so. */
    @Test
    public void failedDownloadClosesTheProgressAndSaysSo() {
        assertTrue(new File(Environment.getExternalStorageDirectory(), "braderia/portal_2.5.04.apk/in").mkdirs());
        offer().findViewById(R.id.alert_positive).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        Host.await(() -> !progress.isShowing());
        assertEquals("网络连接失败，请重试！", ShadowToast.getTextOfLatestToast());
    }
}
