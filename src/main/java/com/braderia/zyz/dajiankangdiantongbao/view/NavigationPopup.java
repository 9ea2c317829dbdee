/*
 * Checks which of three map apps are installed and lists those in an action sheet. On a choice, it
 * builds that app's route URI to the bean's name and coordinates and launches it. Index i into the
 * two arrays identifies the app from the install check to the URI format and target package.
 */
package com.braderia.zyz.dajiankangdiantongbao.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.braderia.zyz.dajiankangdiantongbao.bean.HisLocationBean;
import com.braderia.zyz.dajiankangdiantongbao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 从已安装的地图应用（百度、高德、腾讯）中选一个，导航到给定的终点。
 */
public class NavigationPopup {
    /**
     * Parallel arrays: NAMES[i] is the label shown for the package at PACKAGES[i].
     */
    private static final String[] PACKAGES = {"com.baidu.BaiduMap", "com.autonavi.minimap", "com.tencent.map"};
    private static final String[] NAMES = {"百度地图", "高德地图", "腾讯地图"};

    public static void showChooseMap(final Activity activity, final HisLocationBean bean) {
        final List<Integer> installed = new ArrayList<Integer>();
        for (int i = 0; i < PACKAGES.length; i++) {
            try {
                // A missing package throws NameNotFoundException, so reaching the next line means
                // the app is installed.
                activity.getPackageManager().getPackageInfo(PACKAGES[i], 0);
                installed.add(i);
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装
            }
        }
        if (installed.isEmpty()) {
            ToastUtil.showToast(activity, "未安装地图应用");
            return;
        }
        ActionSheetDialog sheet = ActionSheetDialog.getInstance(activity).setTitle("选择地图导航");
        // Each row captures its array index, not the sheet's 1-based position: with only indexes 1
        // and 2 installed, rows 1 and 2 launch apps 1 and 2.
        for (final Integer i : installed) {
            sheet.addSheetItem(NAMES[i], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    navigate(activity, i, bean);
                }
            });
        }
        sheet.show();
    }

    private static void navigate(Activity activity, int app, HisLocationBean bean) {
        // Only the name is URI-encoded; for lat 30.5 and lon 114.3, point is "30.5,114.3".
        String name = Uri.encode(bean.getName());
        String point = bean.getLat() + "," + bean.getLon();
        String uri;
        if (app == 0) {
            uri = "baidumap://map/direction?destination=name:" + name + "|latlng:" + point
                    + "&coord_type=gcj02&mode=driving&src=" + activity.getPackageName();
        } else if (app == 1) {
            uri = "androidamap://navi?sourceApplication=" + activity.getPackageName() + "&poiname=" + name
                    + "&lat=" + bean.getLat() + "&lon=" + bean.getLon() + "&dev=0&style=2";
        } else {
            uri = "qqmap://map/routeplan?type=drive&to=" + name + "&tocoord=" + point
                    + "&referer=" + activity.getPackageName();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The intent is bound to the chosen package, and failure to start it shows a toast naming
        // that app.
        intent.setPackage(PACKAGES[app]);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(activity, "无法打开" + NAMES[app]);
        }
    }
}
