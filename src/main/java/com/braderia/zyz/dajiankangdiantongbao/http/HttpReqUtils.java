/*
 * Sends form or multipart POST requests asynchronously through one shared OkHttp client and
 * reports each outcome to the Handler given at construction. Every public method builds a Request
 * and passes it to send, and reply turns the outcome into a Message. A success carries the
 * response body as obj. HTTP error codes and network failures both go to failWhat, with obj
 * holding either the status code and body or the exception message.
 */
package com.braderia.zyz.dajiankangdiantongbao.http;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 异步 POST 请求，结果通过 Handler 返回：成功 what=okWhat、obj=响应文本；失败 what=failWhat
 */
public class HttpReqUtils {
    /**
     * Shared by all instances, so every request goes through the same client.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private Handler handler;

    public HttpReqUtils(Handler handler) {
        this.handler = handler;
    }

    /**
     * Same as postReqToken, with no extra headers.
     */
    public void postReq(HashMap<String, String> form, String url, int okWhat, int failWhat) {
        postReqToken(form, null, url, okWhat, failWhat);
    }

    /**
     * headers may be null, but form is iterated directly and so must be present.
     */
    public void postReqToken(HashMap<String, String> form, HashMap<String, String> headers, String url,
                             int okWhat, int failWhat) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            // Entries with a null value are left out of the body rather than sent empty.
            if (e.getValue() != null) {
                body.add(e.getKey(), e.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        // Header entries with null values are skipped in the same way as form entries.
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getValue() != null) {
                    request.addHeader(e.getKey(), e.getValue());
                }
            }
        }
        send(request.build(), okWhat, failWhat);
    }

    public void postFileReq(File file, HashMap<String, String> form, String url, int okWhat, int failWhat) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (e.getValue() != null) {
                body.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        // The file always goes under the part name "file" with type image/jpeg, whatever its
        // actual contents.
        body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        send(new Request.Builder().url(url).post(body.build()).build(), okWhat, failWhat);
    }

    private void send(Request request, final int okWhat, final int failWhat) {
        // enqueue runs the call on OkHttp's worker threads, and the callbacks arrive there; the
        // Handler carries the results back to its own thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null".
                reply(failWhat, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so error replies carry their text too;
                // a 404 sends obj as "404 " followed by the body.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    reply(okWhat, body);
                } else {
                    reply(failWhat, response.code() + " " + body);
                }
            }
        });
    }

    /**
     * obtainMessage takes a Message from the pool and sets what and obj; sendMessage queues it on
     * the handler's looper.
     */
    private void reply(int what, String obj) {
        Message msg = handler.obtainMessage(what, obj);
        handler.sendMessage(msg);
    }
}
