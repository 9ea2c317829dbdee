/*
 * Draws a thin loading bar that show() fills from 0 toward 95 percent, with a self-reposting
 * runnable advancing it every 50 ms until the view is detached.
 */
package com.braderia.zyz.dajiankangdiantongbao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页加载时的细进度条：show() 后从 0 逐步走到 95%。
 */
public class ProgressWebView extends View {
    private Paint paint = new Paint();
    private int progress;
    private Runnable step = new Runnable() {
        @Override
        public void run() {
            // Steps by a tenth of the distance left, at least 1, so the bar slows down and lands
            // exactly on 95: from 0 it goes to 9, then 17, then 24, and from 86 on it moves by 1.
            progress += Math.max(1, (95 - progress) / 10);
            invalidate();
            if (progress < 95) {
                postDelayed(this, 50);
            }
        }
    };

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
        progress = 0;
        // Cancels any pending step so that repeated calls keep a single chain running.
        removeCallbacks(step);
        post(step);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
