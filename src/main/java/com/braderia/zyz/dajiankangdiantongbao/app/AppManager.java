/*
 * Keeps one shared stack of activities that callers register, so they can be finished one at a
 * time or all together. getAppManager creates the single instance lazily, under the class lock.
 */
package com.braderia.zyz.dajiankangdiantongbao.app;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            // The activity is removed from the stack first, and finish is skipped if it is already
            // finishing.
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 退出应用：关闭栈中所有 Activity
     */
    public void AppExit(Context context) {
        // Loops over a copy of the stack, so the stack is not changed during iteration; it is
        // cleared once the loop ends.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
