/*
 * Shows a full-width dialog at the bottom of the screen that previews a Base64 image and offers
 * sharing to four targets, saving to the gallery, or closing. getInstance caches one instance per
 * context and calls builder to inflate the layout and create the Dialog. show decodes the image
 * into the bitmap field, displays the dialog and calls setLayout, which sets a scaled preview and
 * wires the buttons. The share and save handlers read the full-size bitmap field and a Share
 * object created on first use, and dismiss clears the cached instance so the next getInstance
 * builds afresh.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braderia.zyz.dajiankangdiantongbao.R;
import com.braderia.zyz.dajiankangdiantongbao.model.Share;
import com.braderia.zyz.dajiankangdiantongbao.view.IosAlertDialog;
import com.braderia.zyz.dajiankangdiantongbao.view.XCRoundRectImageView;

public class ShareDialogUtil {

    /**
     * Replaced whenever getInstance receives a different context object, and cleared by dismiss.
     */
    private static ShareDialogUtil instance = null;
    private Context context;
    private Dialog dialog;
    private Display display;
    private XCRoundRectImageView imageView;
    private ImageButton closeShare;
    private ImageView VXBtn, PYQBtn, QQBtn, QZoneBtn, DownBtn;
    private LinearLayout ll_image;
    private Share share;
    private Bitmap bitmap;

    /**
     * Contexts are compared by reference, so each distinct activity gets its own instance. The
     * second check inside the lock stops two threads that both saw a stale instance from each
     * building one.
     */
    public static ShareDialogUtil getInstance(Context context) {
        if (instance == null || instance.context != context) {
            synchronized (ShareDialogUtil.class) {
                if (instance == null || instance.context != context) {
                    instance = new ShareDialogUtil(context).builder();
                }
            }
        }
        return instance;
    }

    /**
     * Only stores the context and display. builder must run before show or dismiss, because dialog
     * and the views stay null until then; getInstance makes that call.
     */
    public ShareDialogUtil(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public ShareDialogUtil builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.share_dialog, null);
        closeShare = (ImageButton) view.findViewById(R.id.close_dialog);
        imageView = (XCRoundRectImageView) view.findViewById(R.id.share_image);
        VXBtn = (ImageView) view.findViewById(R.id.share_wechat);
        PYQBtn = (ImageView) view.findViewById(R.id.share_wxcircle);
        QQBtn = (ImageView) view.findViewById(R.id.share_qq);
        QZoneBtn = (ImageView) view.findViewById(R.id.share_qqzone);
        DownBtn = (ImageView) view.findViewById(R.id.share_down);
        ll_image = (LinearLayout) view.findViewById(R.id.ll_image);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.custom_dialog_style);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        // Must follow setContentView: the view was inflated with no parent, so it has no layout
        // params until it is attached to the dialog window.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Full screen width in pixels, together with bottom gravity, spreads the dialog across the
        // bottom edge.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;

        view.setLayoutParams(layoutParams);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        return this;
    }

    /**
     * Runs on every show, so the preview is set again each time, and each listener replaces the
     * earlier one on the same button. The four share buttons differ only in the target string, and
     * all of them share the full-size bitmap, not the scaled preview.
     */
    private void setLayout() {
        Bitmap bm = getScaleBitmap(bitmap);
        imageView.setImageBitmap(bm);
        VXBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (share == null) {
                    share = new Share(context);
                }
                if (bitmap != null) {
                    share.shareImage(bitmap, "wechat");
                }
            }
        });
        PYQBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (share == null) {
                    share = new Share(context);
                }
                if (bitmap != null) {
                    share.shareImage(bitmap, "pengyou");
                }
            }
        });
        QQBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (share == null) {
                    share = new Share(context);
                }
                if (bitmap != null) {
                    share.shareImage(bitmap, "qq");
                }
            }
        });
        QZoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (share == null) {
                    share = new Share(context);
                }
                if (bitmap != null) {
                    share.shareImage(bitmap, "qzone");
                }
            }
        });
        DownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("是否保存图片");
            }
        });


        closeShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Fits the image within the screen, less 35dp on each side horizontally and 86dp plus twice
     * 35dp vertically, keeping its aspect ratio with integer arithmetic. At density 2 on a
     * 1080x1920 screen, maxWidth is 940 and maxHeight is 1608. A 500x1000 bitmap would need height
     * 1880 at full width, which exceeds 1608, so it is scaled to 804x1608 instead.
     */
    private Bitmap getScaleBitmap(Bitmap oldBitmap) {
        Bitmap newBitmap;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int maxWidth = screenWidth - dp2px(35) * 2;
        int maxHeight = screenHeight - dp2px(86) - dp2px(35) * 2;
        int currentHeight = oldBitmap.getHeight() * maxWidth / oldBitmap.getWidth();
        if (currentHeight > maxHeight) {
            int currentWidth = oldBitmap.getWidth() * maxHeight / oldBitmap.getHeight();
            newBitmap = Base64Util.scaleBitmap(oldBitmap, currentWidth, maxHeight);
        } else {
            newBitmap = Base64Util.scaleBitmap(oldBitmap, maxWidth, currentHeight);
        }
        return newBitmap;
    }

    /**
     * Saves the full-size bitmap field rather than the scaled preview.
     */
    private void showDialog(String message) {
        IosAlertDialog.getInstance(context).setGone().setMsg(message).setNegativeButton("取消", null).setPositiveButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitmapUtil.saveImageToGallery(context, bitmap);
            }
        }).setCancelable(false).show();
    }

    /**
     * A string that decodes to null leaves the dialog hidden. Otherwise the dialog is shown first
     * and setLayout then fills in the preview.
     */
    public void show(String base64) {
        bitmap = Base64Util.base642Bitmap(base64);
        if (bitmap != null) {
            dialog.show();
            setLayout();
        }
    }

    /**
     * Clearing the static reference makes the next getInstance build a fresh dialog, even for the
     * same context. A caller still holding this object keeps the dismissed one.
     */
    public void dismiss() {
        dialog.dismiss();
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel: 35dp at density 2.75 is
     * 96.25, plus 0.5 gives 96.75, which truncates to 96.
     */
    public int dp2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
