// Stand-in for okhttputils' OkHttpUtils: GET requests on okhttp3, answered on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds a GET request from the URL, headers and query parameters, enqueues it on one shared
 * OkHttpClient, and posts the outcome to the main looper. The callback id is always 0. The
 * library's onBefore and onAfter hooks are never called, since this Callback has none.
 */
public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private final Request.Builder request = new Request.Builder();
        private HttpUrl.Builder url;

        public GetBuilder url(String url) {
            this.url = HttpUrl.get(url).newBuilder();
            return this;
        }

        public GetBuilder addHeader(String name, String value) {
            request.addHeader(name, value);
            return this;
        }

        public GetBuilder addParams(String name, String value) {
            url.addQueryParameter(name, value);
            return this;
        }

        public RequestCall build() {
            return new RequestCall(request.url(url.build()).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public <T> void execute(final Callback<T> callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    postError(main, callback, call, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " for " + request.url());
                        }
                        final T result = callback.parseNetworkResponse(response, 0);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result, 0);
                            }
                        });
                    } catch (Exception e) {
                        postError(main, callback, call, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private static void postError(Handler main, final Callback<?> callback, final Call call, final Exception e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(call, e, 0);
                }
            });
        }
    }
}
