/*
 * Links a button's enabled state, and a clear button's visibility, to the contents of EditText
 * fields. Each on* method goes through watch. watch sets the button once from the current text,
 * then checks again after every change to the watched field. The button is enabled only when every
 * listed field is non-empty. hideSoftKeyboard posts its work to the UI thread, and SimpleWatcher
 * lets the listeners implement only afterTextChanged.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

//输入框内容变化时控制按钮可用、清除按钮显示
public class EditToImageUtils {

    /** 输入框有内容时按钮可用 */
    public static void onListen(EditText editText, Button button) {
        watch(editText, button, editText);
    }

    /** 两个输入框都有内容时按钮可用 */
    public static void onListenNext(EditText first, EditText second, Button button) {
        // Both fields get a watcher, so a change in either one checks the pair again.
        watch(first, button, first, second);
        watch(second, button, first, second);
    }

    /** 用户名与密码都有内容时按钮可用 */
    public static void onListenTwo(EditText username, EditText password, Button button) {
        // Same rule as onListenNext, applied to the username and password pair.
        onListenNext(username, password, button);
    }

    /** 监听 edit, 两个密码框都有内容时按钮可用 */
    public static void onListenPwd(EditText edit, EditText other, Button button) {
        // Only edit is watched, so a change in other alone updates the button only if other is
        // watched by another call.
        watch(edit, button, edit, other);
    }

    private static void watch(EditText edit, final Button button, final EditText... fields) {
        // Setting the state here makes the button correct before any typing; for example, it
        // starts disabled when a field is empty.
        button.setEnabled(allFilled(fields));
        edit.addTextChangedListener(new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                button.setEnabled(allFilled(fields));
            }
        });
    }

    private static boolean allFilled(EditText... fields) {
        for (EditText field : fields) {
            // Only zero length counts as empty, so whitespace alone enables the button.
            if (field.getText().length() == 0) {
                return false;
            }
        }
        return true;
    }

    /** 输入框有内容时显示清除按钮, 点击清空 */
    public static void setImageButton(final EditText editText, final ImageButton imageButton) {
        // Sets visibility from the current text before any change arrives.
        imageButton.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
        editText.addTextChangedListener(new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                imageButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which then hides this button.
                editText.setText("");
            }
        });
    }

    /** 隐藏软键盘, 可在子线程调用 */
    public static void hideSoftKeyboard(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = activity.getCurrentFocus();
                // With no focused view, the decor view supplies the window token instead.
                if (view == null) {
                    view = activity.getWindow().getDecorView();
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Gives empty bodies for the other two callbacks, so subclasses override only
     * afterTextChanged.
     */
    private abstract static class SimpleWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {
        }
    }
}
