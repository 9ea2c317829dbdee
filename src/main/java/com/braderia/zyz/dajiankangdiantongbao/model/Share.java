/*
 * Shares through the Umeng social SDK from a context that has to be an Activity, because each
 * ShareAction casts it. shareImage sends a bitmap straight to one platform chosen by a string key.
 * shareInfo opens a share board limited to four platforms; once the user picks one, it builds a
 * web link from a WZInfo and sends it. Both methods report through the single umShareListener,
 * which shows a toast for success, failure and cancel.
 */
package com.braderia.zyz.dajiankangdiantongbao.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.braderia.zyz.dajiankangdiantongbao.R;
import com.braderia.zyz.dajiankangdiantongbao.bean.WZInfo;
import com.braderia.zyz.dajiankangdiantongbao.utils.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * 友盟分享：图片分享和链接分享
 */
public class Share {
    private Context context;

    public Share(Context context) {
        this.context = context;
    }

    /**
     * 分享图片，platform 为 "wechat"、"pengyou"、"qq"、"qzone"
     */
    public void shareImage(Bitmap bitmap, String platform) {
        // WEIXIN is the default, so any key other than pengyou, qq or qzone shares there.
        SHARE_MEDIA media = SHARE_MEDIA.WEIXIN;
        if (platform.equals("pengyou")) {
            media = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (platform.equals("qq")) {
            media = SHARE_MEDIA.QQ;
        } else if (platform.equals("qzone")) {
            media = SHARE_MEDIA.QZONE;
        }
        new ShareAction((Activity) context).withMedia(new UMImage(context, bitmap)).setPlatform(media)
                .setCallback(umShareListener).share();
    }

    /**
     * 分享链接，先弹出分享面板
     */
    public void shareInfo(final WZInfo info) {
        ShareBoardlistener boardlistener = new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // Built inside the board callback, so the WZInfo is read at the moment the user
                // picks a platform.
                UMWeb web = new UMWeb(info.getShareUrl());
                web.setTitle(info.getTitle());
                web.setDescription(info.getDescr());
                // A non-empty thumImage is passed to UMImage as it is. When it is empty or null,
                // the bundled show_img resource is decoded and used instead.
                if (!TextUtils.isEmpty(info.getThumImage())) {
                    web.setThumb(new UMImage(context, info.getThumImage()));
                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.show_img);
                    web.setThumb(new UMImage(context, bitmap));
                }
                new ShareAction((Activity) context).withMedia(web).setPlatform(share_media)
                        .setCallback(umShareListener).share();
            }
        };
        // open only shows the board; the share itself happens in boardlistener once a platform is
        // picked.
        new ShareAction((Activity) context)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(boardlistener)
                .open();
    }

    /**
     * Initialised together with the object, so it exists before any share starts; it reads context
     * only when a callback fires.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.showToast(context, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.showToast(context, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancel uses the centred toast, unlike success and error.
            ToastUtil.showToastCenter(context, "取消分享");
        }
    };
}
