/*
 * Keeps one non-cancelable loading dialog per Context: getInstance reuses the cached dialog while
 * the Context is the same object and creates a new one otherwise.
 */
package com.braderia.zyz.dajiankangdiantongbao.view;

import android.app.Dialog;
import android.content.Context;

import com.braderia.zyz.dajiankangdiantongbao.R;

/**
 * 上传头像时的“上传中...”加载框，每个 Context 共用一个。
 */
public class LoadingUploadDialog extends Dialog {
    private static LoadingUploadDialog dialog;
    private Context owner;

    private LoadingUploadDialog(Context context, int themeResId) {
        super(context, themeResId);
        owner = context;
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static LoadingUploadDialog getInstance(Context context, int themeResId) {
        if (dialog == null || dialog.owner != context) {
            dialog = new LoadingUploadDialog(context, themeResId);
        }
        return dialog;
    }

    /**
     * Clearing the cache drops its Context reference and makes the next getInstance build a new
     * dialog, even for the same Context.
     */
    public static void dialogToNull() {
        dialog = null;
    }
}
