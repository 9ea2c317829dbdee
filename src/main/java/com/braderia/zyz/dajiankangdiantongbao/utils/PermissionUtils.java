/*
 * Builds two consent dialogs. PolicyDialog shows non-cancelable agreement text whose two bracketed
 * titles are tappable links to the agreement and policy screens. Agreeing stores AgreePolicy and,
 * for MainActivity, continues with its permission check; refusing finishes the activity.
 * settingPermissionDialog explains a denial and offers a jump to this app's system settings page.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.braderia.zyz.dajiankangdiantongbao.activity.MainActivity;
import com.braderia.zyz.dajiankangdiantongbao.activity.ProtocolActivity;
import com.braderia.zyz.dajiankangdiantongbao.activity.RegisterPolicyActivity;
import com.braderia.zyz.dajiankangdiantongbao.view.IosAlertDialog;

//隐私政策同意与权限设置对话框
public class PermissionUtils {

    private static final String PRIVACY_URL = "https://www.sample-app.example/home/index/privacy_policy";

    /**
     * 首次启动的用户协议与隐私政策确认, 同意后继续检查权限, 不同意则退出
     */
    public static void PolicyDialog(final Activity activity) {
        String text = "欢迎使用！请您仔细阅读《用户协议》和《隐私政策》，点击“同意”即表示您已阅读并同意全部条款。";
        SpannableString content = new SpannableString(text);
        // Spans are attached before the text is set on the TextView, and LinkMovementMethod below
        // is what makes them react to taps.
        setLink(activity, content, "《用户协议》", new Intent(activity, ProtocolActivity.class));
        Intent privacy = new Intent(activity, RegisterPolicyActivity.class);
        privacy.putExtra("loadUrl", PRIVACY_URL);
        setLink(activity, content, "《隐私政策》", privacy);
        TextView message = new TextView(activity);
        // 20 dp in pixels: at density 2.0 this is 40 px on the left, top and right, with no bottom
        // padding.
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        message.setPadding(pad, pad, pad, 0);
        message.setText(content);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        new AlertDialog.Builder(activity).setTitle("用户协议和隐私政策").setView(message).setCancelable(false)
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes synchronously, so the agreement is persisted before the
                        // permission flow starts.
                        SpUtils.putBoolean(activity, "AgreePolicy", true);
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).checkPermission();
                        }
                    }
                }).show();
    }

    private static void setLink(final Activity activity, SpannableString content, String word, final Intent intent) {
        // indexOf gives -1 when the word is absent, and setSpan then throws, so each word passed
        // must appear verbatim in the text.
        int start = content.toString().indexOf(word);
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                activity.startActivity(intent);
            }
        }, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 权限被拒绝时说明原因, 并可前往应用设置页
     */
    public static void settingPermissionDialog(final Activity activity, String msg) {
        // setGone hides every part first, so only the title, message and two buttons set here are
        // shown; cancel only closes the dialog.
        IosAlertDialog.getInstance(activity).setGone().setTitle("权限申请").setMsg(msg).setCancelable(false)
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                }).show();
    }
}
