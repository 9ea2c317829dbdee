/*
 * Static helpers that send GET requests through OkHttpUtils and deliver the result to the caller's
 * callback, despite the Post in two method names. They vary only in extras: a "token" header, a
 * "code" query parameter, or a file callback for downloads. Any exception while building or
 * dispatching is caught and dropped, so the caller gets no error signal.
 */
package com.braderia.zyz.dajiankangdiantongbao.http;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

//封装OkHttp
public class HttpClient {
    /**
     * Private so the class is used only through its static methods.
     */
    private HttpClient(){}

    public static void httpPostRequest(String url, StringCallback callback) {
        try {
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(callback);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Same GET as above, plus the given token as a "token" header.
     */
    public static void httpPostRequest(String url,String token, StringCallback callback) {
        try {
            OkHttpUtils
                    .get()
                    .url(url)
                    .addHeader("token",token)
                    .build()
                    .execute(callback);
        } catch (Exception e) {
            return;
        }
    }

    public static void downLoadFile(String url,FileCallBack callBack) {
        try {
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(callBack);
        } catch (Exception e) {
            return;
        }
    }


    /**
     * addParams on a GET builder appends code to the URL as a query parameter.
     */
    public static void httpWxGetRequest(String url,String code, StringCallback callback) {
        try {
            OkHttpUtils
                    .get()
                    .url(url)
                    .addParams("code",code)
                    .build()
                    .execute(callback);
        } catch (Exception e) {
            return;
        }
    }
}
