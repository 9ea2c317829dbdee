/*
 * Holds the app's server endpoints, host fragments, the bundled asset page and a JavaScript
 * snippet as string constants. When run in a loaded page, the snippet makes each video element
 * pause every other video once it starts playing. On play, it compares the video's intrinsic width
 * and height, treating width >= height as landscape, and passes a landscape or portrait label to
 * videoPlayMode on the page's dtb object, a name matching a JavaScriptInterface method. Hosts
 * repeat across the constants, so changing the domain means editing each one.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

public class UrlUtil {
    /**
     * BASE_URL and the two constants after it are full addresses with a scheme; BRADERIA_PIC_URL
     * uses plain http, while the other two use https.
     */
    public static final String BASE_URL = "https://jiaxiao.portal.example";
    public static final String UPLOAD_URL = "https://www.portal.example/api/upload/app_file";
    public static final String BRADERIA_PIC_URL = "http://www.portal.example/rest/start_up";


    /**
     * ISLOGIN_URL, COOKIE_URL, FIRST_URL and HEAD_TOKEN hold bare host or domain fragments with no
     * scheme, so they cannot be loaded as pages on their own; FIRST_URL begins with a dot.
     */
    public static final String ISLOGIN_URL = "jiaxiao.portal.example";
    /**
     * Ends with an empty url= parameter, so whatever a caller appends becomes its value and needs
     * URL encoding if it contains & or ?.
     */
    public static final String TO_LOGIN_URL = "https://www.portal.example/home/common/index.html?login_form=1&url=";
    public static final String MAIN_URL = "file:///android_asset/main.html";
    public static final String COOKIE_URL = "portal";
    public static final String FIRST_URL = ".portal.example";
    public static final String HEAD_TOKEN = "portal.example";
    // 加载页面
    public static final String WEBVIEWLOAD = "https://www.portal.example";
    // 积分页面
    public static final String POINTS_URL = "https://jiaxiao.portal.example/api/share/share.html";
    // verify页面
    public static final String VERIFY_URL = "https://www.portal.example/manage/public/verify.html";
    // 分享
    public static final String SHARE_URL = "https://www.portal.example/api/Share/app_share";
    // video的 js
    public static final String VIDEO_JS = "var script = document.createElement('script');script.type = 'text/javascript';var v = document.getElementsByTagName('video');\n" +
            "\t    for (var i = v.length - 1; i >= 0; i--) {\n" +
            "\t    \tv[i].addEventListener(\"playing\", function(){\n" +
            "\t        \tvar this1=this;\n" +
            "\t        \tthis.play();\n" +
            "\t        \tfor(var b=0;b<v.length;b++){\n" +
            "\t            \tvar this2=v[b];\n" +
            "\t            \tif(this1!==this2){\n" +
            "\t                \tthis2.pause();\n" +
            "\t            \t}\n" +
            "\t        \t}\n" +
            "\t    \t});\n" +
            "\n" +
            "\t    \tv[i].addEventListener('play', function () {\n" +
            "\t\t    \tvar width = this.videoWidth;\n" +
            "\t\t    \tvar height = this.videoHeight;\n" +
            "\t\t    \tif (width >= height) {\n" +
            "\t\t    \t\tvideoPlay(\"横屏\");\n" +
            "\n" +
            "\t\t   \t\t}else{\n" +
            "\t\t    \t\tvideoPlay(\"竖屏\");\n" +
            "\t\t    \t}\n" +
            "\t    \t\n" +
            "\t\t\t});\n" +
            "\t    }\n" +
            "\n" +
            "\t    function videoPlay(x){\n" +
            "\t    \tdtb.videoPlayMode(x);\n" +
            "\t    }document.body.appendChild(script);";
    // 登录/用户注册协议
    public static final String REGISTER_POLICY = "https://www.portal.example/home/index/privacy_policy";
    // 登录
    public static final String LOGIN_URL = "https://www.portal.example/rest/logins";
    // 注册
    public static final String REGISTER_URL = "https://www.portal.example/rest/register";
    // 忘记密码
    public static final String FORGET_URL = "https://www.portal.example/rest/forget";

    // new web
    public static final String NEWWEBVIEWLOAD = "https://www.portal.example/home/index/main";


}
