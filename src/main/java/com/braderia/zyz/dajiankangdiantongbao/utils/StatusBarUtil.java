/*
 * Adjusts an Activity's status bar: makes it transparent with content laid out beneath it,
 * switches its icons between dark and light, sets its color, and toggles fitsSystemWindows on the
 * content root. Methods needing a newer API level do nothing on older systems or, for the icon
 * switch, report false.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

//状态栏工具类
public class StatusBarUtil {

    /** 状态栏透明 */
    public static void transparencyBar(Activity activity) {
        setTranslucentStatus(activity);
    }

    /** 状态栏浅色模式(深色图标), 返回 3 表示已设置, 0 表示系统不支持 */
    public static int StatusBarLightMode(Activity activity) {
        return setStatusBarDarkTheme(activity, true) ? 3 : 0;
    }

    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Only the first child of android.R.id.content, the root of the layout given to
        // setContentView, is changed; with no content view nothing happens.
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitSystemWindows);
        }
    }

    /** 内容延伸到状态栏下, 状态栏透明 */
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On 5.0 and later the translucent flag is cleared and the layout flags let content
            // extend under the bar; drawing system bar backgrounds is needed for the transparent
            // color set below to be used.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Before 5.0 only the translucent flag is available, so the bar gets the system tint
            // rather than being fully clear.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** 设置状态栏深色图标, 系统支持(6.0 以上)时返回 true */
    public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // The mask clears only the light-bar bit, leaving other visibility bits such as the
            // layout flags set above untouched.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        return true;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
