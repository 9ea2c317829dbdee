package com.braderia.zyz.dajiankangdiantongbao.wxapi;

/**
 * WeChat delivers pay results to this component; they are handled as WXEntryActivity handles them.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
