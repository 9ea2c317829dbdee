/*
 * Downloads images with a shared OkHttp client and writes bitmaps as JPEG files under a braderia
 * folder in external storage. getPicture fetches on a new thread and posts the bitmap and the
 * first cookie to a Handler. getBitMBitmap returns the bitmap directly; when called on the main
 * thread, it runs the fetch on another thread and waits for it. The three save methods share
 * writeJpeg, which creates parent folders and writes at quality 100, and two of them then request
 * a media scan.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

//图片获取与保存
public class BitmapUtil {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 子线程获取图片验证码, 以 what=0 发送, Bundle 中含 "bitmap" 与 "picCookie"
     */
    public static void getPicture(final String url, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // execute blocks this worker thread until the response headers arrive.
                    Response response = client.newCall(new Request.Builder().url(url).build()).execute();
                    Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    List<String> cookies = response.headers("Set-Cookie");
                    response.close();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bitmap", bitmap);
                    // Keeps only the name=value part of the first Set-Cookie header. For example,
                    // "a=b; Path=/" yields "a=b", and a response with no cookie yields an empty
                    // string.
                    bundle.putString("picCookie", cookies.isEmpty() ? "" : cookies.get(0).split(";")[0]);
                    // Always sent with what 0, and the Bundle travels in the message data, not in
                    // obj.
                    Message message = handler.obtainMessage(0);
                    message.setData(bundle);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 同步获取网络图片, 失败返回 null; 在主线程调用时在子线程中获取并等待
     */
    public static Bitmap getBitMBitmap(final String url) {
        // Off the main thread, the fetch runs in place on the calling thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return fetchBitmap(url);
        }
        // A one-element array lets the worker thread pass its result back out of the anonymous
        // class.
        final Bitmap[] result = new Bitmap[1];
        Thread thread = new Thread() {
            @Override
            public void run() {
                result[0] = fetchBitmap(url);
            }
        };
        thread.start();
        try {
            // join blocks the calling thread until the download ends. If interrupted, it returns
            // whatever has been stored so far, which may be null.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    private static Bitmap fetchBitmap(String url) {
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            // A non-success status gives null without decoding, and decodeStream also gives null
            // for data it cannot decode.
            Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
            response.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        // Named by the current timestamp inside a braderia folder at the root of external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "braderia");
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        if (bitmap != null && writeJpeg(bitmap, file)) {
            scanFile(context, file);
            ToastUtil.showToast(context, "图片已保存");
        } else {
            ToastUtil.showToast(context, "图片保存失败");
        }
    }

    /**
     * Unlike saveImageToGallery, shows no toast, so a failed write produces no message.
     */
    public static void saveBmpGallery(Context context, Bitmap bitmap, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/braderia/picture", fileName);
        if (bitmap != null && writeJpeg(bitmap, file)) {
            scanFile(context, file);
        }
    }

    /** 将图片写为 jpg 文件用于上传 */
    public static File getFile(Bitmap bitmap) {
        // Returns null when the bitmap is null or the write fails, so callers have to check before
        // uploading.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/braderia/", System.currentTimeMillis() + ".jpg");
        return bitmap != null && writeJpeg(bitmap, file) ? file : null;
    }

    private static boolean writeJpeg(Bitmap bitmap, File file) {
        // Creates the braderia folders first. The result is ignored: if they cannot be made,
        // opening the stream throws the IOException caught below, and the method returns false.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false when encoding fails, and that value becomes the method's
            // result.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void scanFile(Context context, File file) {
        // Asks the media scanner to index the new file, so gallery apps can list it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
