/*
 * A bottom-anchored dialog listing caller-added rows above a fixed cancel row, built through
 * chained setters and shown by show. Each row closes the dialog before calling its listener with
 * the row's 1-based position.
 */
package com.braderia.zyz.dajiankangdiantongbao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braderia.zyz.dajiankangdiantongbao.R;

/**
 * 底部弹出的选项列表，最下面是“取消”；选项的 which 从 1 开始。
 */
public class ActionSheetDialog {
    private Dialog dialog;
    private TextView txtTitle;
    private LinearLayout llItems;

    /**
     * Only one color exists; addSheetItem uses its ARGB value as the row text color.
     */
    public enum SheetItemColor {
        Blue(0xFF037BFF);

        private final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public static ActionSheetDialog getInstance(Context context) {
        return new ActionSheetDialog(context);
    }

    private ActionSheetDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
        txtTitle = (TextView) view.findViewById(R.id.sheet_title);
        llItems = (LinearLayout) view.findViewById(R.id.sheet_items);
        // The listener reads the dialog field when tapped, so it works even though the dialog is
        // created below.
        view.findViewById(R.id.sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context, R.style.custom_dialog_style);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    public ActionSheetDialog setTitle(String title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The number is the existing row count plus one, fixed when the row is added: the first
        // row gets 1, the third gets 3.
        final int which = llItems.getChildCount() + 1;
        // Inflating against the list without attaching applies the item layout's own params inside
        // the LinearLayout.
        TextView item = (TextView) LayoutInflater.from(dialog.getContext()).inflate(R.layout.view_action_sheet_item, llItems, false);
        item.setText(text);
        item.setTextColor(color.color);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs first, so a listener that opens another screen does not leave this
                // sheet showing.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        llItems.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
        // Matches the window width to the parent so the sheet spans the screen, with height
        // following its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
