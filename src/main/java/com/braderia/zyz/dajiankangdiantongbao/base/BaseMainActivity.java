/*
 * Empty AppCompatActivity subclass that adds no behaviour of its own.
 */
package com.braderia.zyz.dajiankangdiantongbao.base;

import android.support.v7.app.AppCompatActivity;

public class BaseMainActivity extends AppCompatActivity {
}
