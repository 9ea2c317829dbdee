/*
 * Builds a fresh alert on each getInstance call with chained setters. Every part starts hidden,
 * and each setter makes its part visible with the given text. show adds a default positive button
 * when neither button was set, then shows the dialog at 80% of screen width.
 */
package com.braderia.zyz.dajiankangdiantongbao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braderia.zyz.dajiankangdiantongbao.R;

/**
 * iOS 风格的提示框：标题、内容和最多两个按钮，点按钮先关闭再执行其监听。
 */
public class IosAlertDialog {
    private Context context;
    private Dialog dialog;
    private TextView txtTitle, txtMsg;
    private Button btnNeg, btnPos;

    public static IosAlertDialog getInstance(Context context) {
        return new IosAlertDialog(context);
    }

    private IosAlertDialog(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
        txtTitle = (TextView) view.findViewById(R.id.alert_title);
        txtMsg = (TextView) view.findViewById(R.id.alert_msg);
        btnNeg = (Button) view.findViewById(R.id.alert_negative);
        btnPos = (Button) view.findViewById(R.id.alert_positive);
        dialog = new Dialog(context, R.style.custom_dialog_style);
        dialog.setContentView(view);
        // Starting hidden means only parts a caller sets appear; a later setGone hides parts set
        // earlier, so in a chain it belongs before the setters.
        setGone();
    }

    public IosAlertDialog setGone() {
        txtTitle.setVisibility(View.GONE);
        txtMsg.setVisibility(View.GONE);
        btnNeg.setVisibility(View.GONE);
        btnPos.setVisibility(View.GONE);
        return this;
    }

    public IosAlertDialog setTitle(String title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public IosAlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        txtMsg.setVisibility(View.VISIBLE);
        return this;
    }

    public IosAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public IosAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(btnNeg, text, listener);
        return this;
    }

    public IosAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(btnPos, text, listener);
        return this;
    }

    /**
     * The wrapper closes the dialog first and then runs the caller's listener, which may be null
     * to only close. Setting the same button again replaces its text and listener.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void show() {
        // With no visible button a non-cancelable dialog could not be closed, so a positive button
        // with a default label is added that only dismisses.
        if (btnNeg.getVisibility() == View.GONE && btnPos.getVisibility() == View.GONE) {
            setButton(btnPos, "确定", null);
        }
        dialog.show();
        // On a screen 1080 px wide the dialog is 864 px wide, with height following its content.
        dialog.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
