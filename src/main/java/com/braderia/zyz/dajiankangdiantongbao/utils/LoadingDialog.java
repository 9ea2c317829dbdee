package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

//加载中对话框, show/dismiss 可在子线程调用
public class LoadingDialog extends Dialog {

    private static LoadingDialog instance;
    private final Context owner;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        owner = context;
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(pad / 2);
        layout.setBackground(background);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setTextColor(Color.WHITE);
        layout.addView(text);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog getInstance(Context context, int themeResId) {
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
