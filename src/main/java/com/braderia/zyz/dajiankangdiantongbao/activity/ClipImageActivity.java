/*
 * Lets the user pick a square part of the image named by the launching Intent's data Uri, and
 * returns that part as a JPEG file. onCreate decodes the image at a reduced size, so its longer
 * side is at most MAX_SIDE, and hands it to the inner ClipView. ClipView fits the bitmap inside
 * its bounds and keeps a movable square frame within the fitted image. On request it maps that
 * frame back to bitmap pixels. The OK button writes the crop to a cache directory and returns its
 * file Uri, the cancel button returns RESULT_CANCELED, and both then finish the activity.
 */
package com.braderia.zyz.dajiankangdiantongbao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.braderia.zyz.dajiankangdiantongbao.R;
import com.braderia.zyz.dajiankangdiantongbao.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 头像裁剪：显示传入的图片，拖动正方形选框，确定后把选中部分存成 JPEG 并以其 file:// Uri 返回。
 */
public class ClipImageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Upper bound on the longer side of the decoded bitmap; decode halves the size by powers of
     * two until the image fits.
     */
    private static final int MAX_SIDE = 1600;
    private ClipView clipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        // A null bitmap covers both a missing Uri and any read or decode failure, because decode
        // returns null in each of these cases.
        Bitmap bitmap = decode(getIntent().getData());
        if (bitmap == null) {
            ToastUtil.showToast(this, "图片读取失败");
            finish();
            // Returning here stops the rest of setup, so on this path clipView stays null and no
            // buttons are wired.
            return;
        }
        clipView = new ClipView(this, bitmap);
        ((FrameLayout) findViewById(R.id.clip_frame)).addView(clipView);
        findViewById(R.id.clip_ok).setOnClickListener(this);
        findViewById(R.id.clip_cancel).setOnClickListener(this);
    }

    /**
     * Decodes in two passes, because each stream is read only once. The first pass fills in only
     * the bounds, and the second decodes the pixels with the chosen sample size. Any exception
     * from either pass makes the result null.
     */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample size until the scaled longer side fits. For a 4000x3000 image it
            // tries 4000/1 and 4000/2, then stops at 4000/4 = 1000, which gives about a 1000x750
            // bitmap.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clip_ok) {
            // Uses the external cache when the app has one and falls back to the internal cache
            // otherwise.
            File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
            // The timestamp gives each saved crop its own file name.
            File file = new File(dir, "clip_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                clipView.getClipped().compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } catch (Exception e) {
                ToastUtil.showToast(this, "图片保存失败");
                // When the write fails, no result is set and the activity stays open, so the user
                // can try again or cancel.
                return;
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * 图片按比例缩放居中显示，上面一个可拖动的正方形选框。
     */
    private static class ClipView extends View {
        private Bitmap bitmap;
        /**
         * Where the scaled bitmap is drawn, in view coordinates; it stays empty until
         * onSizeChanged runs.
         */
        private RectF image = new RectF();
        /**
         * The square selection in view coordinates; onTouchEvent keeps it inside image.
         */
        private RectF frame = new RectF();
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        /**
         * Previous touch position, so each move applies only the change since the last event.
         */
        private float lastX, lastY;

        ClipView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fit-inside scaling, where the smaller ratio keeps the whole bitmap visible. For a
            // 1000x500 bitmap in a 1080x1920 view, scale is min(1.08, 3.84) = 1.08, which gives a
            // 1080x540 image centred vertically.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
            image.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            // The frame starts as the largest square that fits in the image, centred on it; in the
            // example above its side is 540.
            float side = Math.min(iw, ih);
            frame.set(image.centerX() - side / 2, image.centerY() - side / 2, image.centerX() + side / 2, image.centerY() + side / 2);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Clamps the move so the frame never leaves the image. dx must lie between
                // image.left - frame.left (the room to the left, never positive) and image.right -
                // frame.right (the room to the right, never negative). When the frame spans the
                // full width, both bounds are 0 and horizontal drags have no effect.
                float dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, event.getX() - lastX));
                float dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, event.getY() - lastY));
                frame.offset(dx, dy);
                invalidate();
            }
            // Updated on every event, including ACTION_DOWN, so the first move is measured from
            // where the finger went down.
            lastX = event.getX();
            lastY = event.getY();
            // Returning true claims the whole gesture, so the later move events reach this view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A null source rect draws the whole bitmap, scaled into image.
            canvas.drawBitmap(bitmap, null, image, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            // Four rectangles darken everything outside the frame: full-width bands above and
            // below it, then the pieces to its left and right.
            canvas.drawRect(0, 0, getWidth(), frame.top, paint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            // The 2dp outline width, converted to pixels.
            paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            paint.setColor(Color.WHITE);
            canvas.drawRect(frame, paint);
        }

        /** 选框对应的原图部分；尚未布局时取中间的正方形。 */
        Bitmap getClipped() {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            Rect r;
            // image has a width only after onSizeChanged; before that, the fallback takes the
            // centre square.
            if (image.width() > 0) {
                // Converts view distances back to bitmap pixels, the inverse of the fit scale.
                float scale = w / image.width();
                int left = Math.round((frame.left - image.left) * scale);
                int top = Math.round((frame.top - image.top) * scale);
                // Rounding can push the square a pixel past the bitmap's right or bottom edge, so
                // side is capped at the width and height that remain from left and top.
                int side = Math.min(Math.round(frame.width() * scale), Math.min(w - left, h - top));
                r = new Rect(left, top, left + side, top + side);
            } else {
                int side = Math.min(w, h);
                // For a 1000x500 bitmap, side is 500 and the rectangle runs from 250 to 750 across
                // and 0 to 500 down.
                r = new Rect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
            }
            // Cuts the chosen square out of the decoded bitmap, which may be reduced from the
            // source file.
            return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        }
    }
}
