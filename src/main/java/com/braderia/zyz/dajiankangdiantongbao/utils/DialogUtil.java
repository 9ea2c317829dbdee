/*
 * Shows a non-cancelable dialog that lets the user copy a text to the clipboard and/or save a list
 * of image URLs as JPEG files, then turns its main button into a launcher for another app.
 * getInstance hands out one shared instance built by builder(), which inflates the layout into
 * view fields. show() calls setLayout() to hide missing options and bind listeners. Image saving
 * runs on a new thread, which posts each view change back to the UI thread and finally sends
 * message 100 to the main-looper handler. dismiss() clears the shared instance.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braderia.zyz.dajiankangdiantongbao.R;

import java.util.List;
import java.util.UUID;

public class DialogUtil {

    /**
     * There is one shared instance; it keeps the Context from its creation until dismiss() clears
     * it or a caller with another Context replaces it.
     */
    private static DialogUtil instance = null;
    private Dialog dialog;
    /**
     * startOpen holds the choices and is hidden once work starts; downloading is shown while
     * images save; success is shown at the end; downPic and copyText are hidden when there are no
     * images or no text.
     */
    private LinearLayout startOpen, downloading, success, downPic, copyText;
    private TextView title, tipsTxt, tipsPics;
    private Button down, cancel;
    private CheckBox copytxt, downpics;
    private Context context;
    private Display display;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                title.setText("下载成功");
                down.setText("分享");
            }
        }
    };


    /**
     * Only stores the context and reads the default display; builder(), which getInstance calls,
     * must run before show(), because setLayout uses the view fields it fills.
     */
    public DialogUtil(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * An instance built with another Context is replaced, so the dialog is always shown on the
     * caller's window.
     */
    public static DialogUtil getInstance(Context context) {
        if (instance == null || instance.context != context) {
            // The check is repeated inside the lock so two threads that both saw a stale instance
            // create only one.
            synchronized (DialogUtil.class) {
                if (instance == null || instance.context != context) {
                    instance = new DialogUtil(context).builder();
                }
            }
        }
        return instance;
    }

    /**
     * Each call inflates a new layout and replaces every view field and the dialog;
     * setCancelable(false) leaves the cancel button as the only way to close it.
     */
    public DialogUtil builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_downpics, null);

        title = (TextView) view.findViewById(R.id.title_dlg);
        startOpen = (LinearLayout) view.findViewById(R.id.startOpen);
        downPic = (LinearLayout) view.findViewById(R.id.downpic);
        copyText = (LinearLayout) view.findViewById(R.id.copytext);
        downloading = (LinearLayout) view.findViewById(R.id.downloading);
        success = (LinearLayout) view.findViewById(R.id.success);
        copytxt = (CheckBox) view.findViewById(R.id.copywriting);
        downpics = (CheckBox) view.findViewById(R.id.pics);
        tipsTxt = (TextView) view.findViewById(R.id.tips_txt);
        tipsPics = (TextView) view.findViewById(R.id.tips_pics);
        down = (Button) view.findViewById(R.id.down_dlg);
        cancel = (Button) view.findViewById(R.id.cancel_dlg);
        dialog = new Dialog(context, R.style.custom_dialog_style);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        return this;
    }

    private void setLayout(final String data, final List<String> pics) {

        // Unchecking a hidden option keeps the click branches from acting on it; on the first show
        // the change listener is not attached yet, so this does not recolor the main button.
        if (pics == null || pics.isEmpty()) {
            downPic.setVisibility(View.GONE);
            downpics.setChecked(false);
        }

        if (TextUtils.isEmpty(data)) {
            copyText.setVisibility(View.GONE);
            copytxt.setChecked(false);
        }

        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own text is the state: the download label means nothing has run
                // yet, and after success it shows the share label, so any other text takes the
                // launch branch.
                if (down.getText().toString().equals("下载")) {
                    // The permission check only blocks when images are selected, showing a toast
                    // and leaving the dialog unchanged.
                    if (downpics.isChecked() && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ToastUtil.showToast(context, "下载图片需要打开读写手机存储权限");
                        return;
                    }
                    // Both options: the text is copied at once on the UI thread, and both buttons
                    // are locked and cancel grayed so the dialog can't be closed while images
                    // save.
                    if (copytxt.isChecked() && downpics.isChecked()) {
                        down.setClickable(false);
                        cancel.setClickable(false);
                        cancel.setTextColor(context.getResources().getColor(R.color.noclick));
                        startOpen.setVisibility(View.GONE);
                        downloading.setVisibility(View.VISIBLE);
                        copy(data);
                        new Thread() {
                            @Override
                            public void run() {
                                fileDownload(pics);
                                // Views may only be touched on the UI thread, so each change is
                                // posted; the posts run in order after fileDownload returns.
                                downloading.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloading.setVisibility(View.GONE);
                                    }
                                });
                                success.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        success.setVisibility(View.VISIBLE);
                                    }
                                });
                                down.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        down.setClickable(true);
                                    }
                                });
                                cancel.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancel.setClickable(true);
                                        cancel.setTextColor(context.getResources().getColor(R.color.canclick));
                                    }
                                });
                                // tipsTxt stays visible here because text was copied too, unlike
                                // in the images-only branch.
                                handler.sendEmptyMessage(100);

                            }
                        }.start();
                    } else if (copytxt.isChecked() && !downpics.isChecked()) {
                        copy(data);
                        title.setText("下载成功");
                        down.setText("分享");
                        startOpen.setVisibility(View.GONE);
                        downloading.setVisibility(View.GONE);
                        success.setVisibility(View.VISIBLE);
                        tipsPics.setVisibility(View.GONE);
                    } else if (!copytxt.isChecked() && downpics.isChecked()) {
                        startOpen.setVisibility(View.GONE);
                        downloading.setVisibility(View.VISIBLE);
                        down.setClickable(false);
                        cancel.setClickable(false);
                        cancel.setTextColor(context.getResources().getColor(R.color.noclick));

                        new Thread() {
                            @Override
                            public void run() {
                                fileDownload(pics);
                                downloading.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloading.setVisibility(View.GONE);
                                    }
                                });
                                success.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        success.setVisibility(View.VISIBLE);
                                    }
                                });
                                down.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        down.setClickable(true);
                                    }
                                });
                                cancel.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancel.setClickable(true);
                                        cancel.setTextColor(context.getResources().getColor(R.color.canclick));
                                    }
                                });
                                tipsTxt.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        tipsTxt.setVisibility(View.GONE);
                                    }
                                });
                                handler.sendEmptyMessage(100);
                            }
                        }.start();
                    }
                } else {
                    try {
                        Intent intent = new Intent();
                        // An explicit component with ACTION_MAIN and the launcher category opens
                        // that app's main screen; FLAG_ACTIVITY_NEW_TASK is required when the
                        // context is not an Activity.
                        ComponentName cmp = new ComponentName("com.tencent.mm",
                                "com.tencent.mm.ui.LauncherUI");
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // If the app is not installed, the activity lookup throws, and a toast
                        // asks the user to install it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, "检查到您的手机没有安装微信，请安装后使用该功能");
                            }
                        });
                    }
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        copytxt.setOnCheckedChangeListener(listener);
        downpics.setOnCheckedChangeListener(listener);
    }

    /**
     * Enables the main button when at least one option is checked; unchecking both grays it out
     * and makes it unclickable.
     */
    private CheckBox.OnCheckedChangeListener listener = new CheckBox.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (copytxt.isChecked() || downpics.isChecked()) {
                down.setTextColor(context.getResources().getColor(R.color.canclick));
                down.setClickable(true);
            } else {
                down.setTextColor(context.getResources().getColor(R.color.noclick));
                down.setClickable(false);
            }
        }
    };

    public void copy(String text) {
        Log.d("text", text);
        // The clip label is null; setLayout hides and unchecks the text option for empty data, so
        // through the dialog this only receives non-empty text.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData mClipData = ClipData.newPlainText(null, text);
        cm.setPrimaryClip(mClipData);
    }

    /**
     * Runs on the worker thread started by the click handler and blocks until every URL is
     * processed in list order.
     */
    public void fileDownload(final List<String> picUrls) {
        // Without write permission this returns without saving anything; the download button's
        // click checks the permission first, so no success state is shown for that.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) return;
        String picName = "";
        Bitmap bitmap = null;
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/braderia/picture";
        // One UUID per call prefixes every file, so three URLs give names like <uuid>_0.jpg,
        // <uuid>_1.jpg and <uuid>_2.jpg.
        String fileName = UUID.randomUUID().toString();
        FileUtil.createDir(dir);
        for (int i = 0; i < picUrls.size(); i++) {
            bitmap = BitmapUtil.getBitMBitmap(picUrls.get(i));
            picName = fileName + "_" + i + ".jpg";
            BitmapUtil.saveBmpGallery(context, bitmap, picName);
            // The scan broadcast is sent once per image and points at the directory, not at the
            // saved file.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + dir)));
        }
    }

    /**
     * 显示对话框
     */
    public void show(String data, List<String> pics) {
        // setLayout must run before dialog.show so the listeners capture this call's data and
        // pics.
        setLayout(data, pics);
        dialog.show();
    }

    /**
     * 隐藏对话框
     */
    public void dismiss() {
        // Clearing the instance first means the next getInstance builds a fresh dialog even for
        // the same context, so the view state changed by this call is not reused.
        instance = null;
        dialog.dismiss();
    }

}
