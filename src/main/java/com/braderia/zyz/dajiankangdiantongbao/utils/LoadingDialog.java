/*
 * A loading dialog with fixed text that keeps one shared instance per Context and moves show calls
 * onto the main thread.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.braderia.zyz.dajiankangdiantongbao.R;

//加载中对话框, show/dismiss 可在子线程调用
public class LoadingDialog extends Dialog {

    private static LoadingDialog instance;
    private final Context owner;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        owner = context;
        setContentView(R.layout.dialog_loading);
        ((TextView) findViewById(R.id.loading_text)).setText("加载中...");
        setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog getInstance(Context context, int themeResId) {
        // Owner is compared by reference, so another Activity gets a fresh dialog while repeated
        // calls from the same one reuse it.
        if (instance == null || instance.owner != context) {
            instance = new LoadingDialog(context, themeResId);
        }
        return instance;
    }

    public static void dialogToNull() {
        instance = null;
    }

    @Override
    public void show() {
        // Off the main thread, show reposts itself to the main looper and returns, so super.show
        // always runs on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
            return;
        }
        super.show();
    }
}
