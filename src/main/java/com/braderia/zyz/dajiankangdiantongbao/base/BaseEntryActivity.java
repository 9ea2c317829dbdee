/*
 * Base activity that offers status-bar tinting and JSON parsing. Parsing uses a Gson instance that
 * is created on first use and then reused.
 */
package com.braderia.zyz.dajiankangdiantongbao.base;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.google.gson.Gson;

public class BaseEntryActivity extends AppCompatActivity {

    private Gson gson;

    /**
     * 设置状态栏颜色
     */
    protected void initBarColor(int colorRes) {
        // setStatusBarColor exists only from Lollipop on, so older versions keep their default
        // bar. The translucent flag is cleared and the bar-background flag added so that the
        // colour takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }

    protected <T> T parseJson(String json, Class<T> clazz) {
        if (gson == null) {
            gson = new Gson();
        }
        return gson.fromJson(json, clazz);
    }
}
