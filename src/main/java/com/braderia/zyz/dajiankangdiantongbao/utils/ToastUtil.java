/*
 * Shows short toasts at the default position, centred, or centred with text enlarged 1.5 times,
 * from any thread.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.widget.Toast;

//Toast 工具类, 可在子线程调用
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        show(context, msg, false);
    }

    public static void showToastCenter(Context context, String msg) {
        show(context, msg, true);
    }

    public static void showToastBig(Context context, String msg) {
        SpannableString text = new SpannableString(msg);
        // The span covers the whole string, so text at 14sp renders at 21sp.
        text.setSpan(new RelativeSizeSpan(1.5f), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        show(context, text, true);
    }

    private static void show(final Context context, final CharSequence msg, final boolean center) {
        // From a worker thread the call reposts itself to the main looper and returns, so makeText
        // always runs on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(context, msg, center);
                }
            });
            return;
        }
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        if (center) {
            // Zero offsets place the toast exactly at the screen centre.
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
