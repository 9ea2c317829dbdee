/*
 * Maps an app package name to fixed addresses: getUrl picks a start page for the mode "normal" or
 * "huodong", and getDownLoadUrl picks a JSON file location. Every comparison is an exact,
 * case-sensitive equals with the literal on the left, so null or unknown arguments fall through to
 * the default instead of throwing.
 */
package com.braderia.zyz.dajiankangdiantongbao.model;

public class WebUrl {
    /**
     * Both modes give the same address for every package except the dajiankangdiantongbao one,
     * where "huodong" leads to the /package page; for example ("huodong",
     * "com.braderia.zyz.fuwutong") returns the fuwu host root, while ("other", anything) returns
     * the default main page.
     */
    public static String getUrl(String rowUrl, String packageName) {
        // The default matches the "normal" result for the first package, so that branch returns
        // the same value the default would.
        String tempUrl = "http://www.portal.example/home/index/main";
        if ("normal".equals(rowUrl) && "com.braderia.zyz.dajiankangdiantongbao".equals(packageName)) {
            tempUrl = "http://www.portal.example/home/index/main";
        } else if ("normal".equals(rowUrl) && "com.braderia.zyz.fuwutong".equals(packageName)) {
            tempUrl = "http://fuwu.portal.example/";
        } else if ("normal".equals(rowUrl) && "com.braderia.zyz.gouwubao".equals(packageName)) {
            tempUrl = "http://www.portal.example/";
        } else if ("normal".equals(rowUrl) && "com.braderia.lsj.caifubao".equals(packageName)) {
            tempUrl = "http://caifu.portal.example/";
        } else if ("normal".equals(rowUrl) && "com.braderia.zyz.jifubao".equals(packageName)) {
            tempUrl = "http://jifu.portal.example/";
        } else if ("normal".equals(rowUrl) && "com.braderia.zyz.xiaotitong".equals(packageName)) {
            tempUrl = "http://xiaoti.portal.example/";
        } else if ("normal".equals(rowUrl) && "com.braderia.zyz.zhihuitong".equals(packageName)) {
            tempUrl = "http://zhihui.portal.example/";
        } else if ("normal".equals(rowUrl) && "com.braderia.zyz.zixuntong".equals(packageName)) {
            tempUrl = "http://zixun.portal.example/";
        } else if("huodong".equals(rowUrl) &&"com.braderia.zyz.dajiankangdiantongbao".equals(packageName)){
            tempUrl = "http://www.portal.example/package";
        }  else if ("huodong".equals(rowUrl) && "com.braderia.zyz.fuwutong".equals(packageName)) {
            tempUrl = "http://fuwu.portal.example/";
        } else if ("huodong".equals(rowUrl) && "com.braderia.zyz.gouwubao".equals(packageName)) {
            tempUrl = "http://www.portal.example/";
        } else if ("huodong".equals(rowUrl) && "com.braderia.lsj.caifubao".equals(packageName)) {
            tempUrl = "http://caifu.portal.example/";
        } else if ("huodong".equals(rowUrl) && "com.braderia.zyz.jifubao".equals(packageName)) {
            tempUrl = "http://jifu.portal.example/";
        } else if ("huodong".equals(rowUrl) && "com.braderia.zyz.xiaotitong".equals(packageName)) {
            tempUrl = "http://xiaoti.portal.example/";
        } else if ("huodong".equals(rowUrl) && "com.braderia.zyz.zhihuitong".equals(packageName)) {
            tempUrl = "http://zhihui.portal.example/";
        } else if ("huodong".equals(rowUrl) && "com.braderia.zyz.zixuntong".equals(packageName)) {
            tempUrl = "http://zixun.portal.example/";
        }
        return tempUrl;
    }

    /**
     * Depends only on the package; the mode plays no part here.
     */
    public static String getDownLoadUrl(String packageName){
        // The default and the first package share one host, while the other seven packages use a
        // second host with a file named after the last segment of their package.
        String downUrl ="https://image.portal.example/Uploads/file/apps/portal.json";
         if ("com.braderia.zyz.dajiankangdiantongbao".equals(packageName)) {
             downUrl ="https://image.portal.example/Uploads/file/apps/portal.json";
        } else if ("com.braderia.zyz.fuwutong".equals(packageName)) {
             downUrl ="https://imagedev.portal.example/Uploads/file/apps/fuwutong.json";
        } else if ("com.braderia.zyz.gouwubao".equals(packageName)) {
             downUrl ="https://imagedev.portal.example/Uploads/file/apps/gouwubao.json";
        } else if ("com.braderia.lsj.caifubao".equals(packageName)) {
             downUrl ="https://imagedev.portal.example/Uploads/file/apps/caifubao.json";
        } else if ("com.braderia.zyz.jifubao".equals(packageName)) {
             downUrl ="https://imagedev.portal.example/Uploads/file/apps/jifubao.json";
        } else if ("com.braderia.zyz.xiaotitong".equals(packageName)) {
             downUrl ="https://imagedev.portal.example/Uploads/file/apps/xiaotitong.json";
        } else if ("com.braderia.zyz.zhihuitong".equals(packageName)) {
             downUrl ="https://imagedev.portal.example/Uploads/file/apps/zhihuitong.json";
        } else if ("com.braderia.zyz.zixuntong".equals(packageName)) {
             downUrl ="https://imagedev.portal.example/Uploads/file/apps/zixuntong.json";
        }
        return downUrl;
    }
}
