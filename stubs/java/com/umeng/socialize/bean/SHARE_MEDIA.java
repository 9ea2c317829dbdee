// Stand-in for Umeng share SDK's SHARE_MEDIA: the share platforms, with the app that receives each share.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信", "com.tencent.mm"),
    WEIXIN_CIRCLE("微信朋友圈", "com.tencent.mm"),
    QQ("QQ", "com.tencent.mobileqq"),
    QZONE("QQ空间", "com.tencent.mobileqq"),
    MORE, SMS, EMAIL, FLICKR, FOURSQUARE, TUMBLR, POCKET, PINTEREST, INSTAGRAM, GOOGLEPLUS, YNOTE, EVERNOTE;

    private final String label;
    private final String packageName;

    SHARE_MEDIA() {
        this(null, null);
    }

    SHARE_MEDIA(String label, String packageName) {
        this.label = label == null ? name() : label;
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    /** The app that takes this platform's shares, or null when the stand-in has none. */
    public String getPackageName() {
        return packageName;
    }
}
