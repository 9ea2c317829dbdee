/*
 * Animates three dots, moving the highlight to the next one every 300 ms from attach while the
 * view stays visible.
 */
package com.braderia.zyz.dajiankangdiantongbao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 三个圆点依次变亮的加载动画，视图可见时才继续。
 */
public class ThreePointLoadingView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current;
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            current = (current + 1) % 3;
            invalidate();
            // A tick that finds the view not VISIBLE ends the chain; in this class only
            // onAttachedToWindow posts a new one.
            if (getVisibility() == VISIBLE) {
                postDelayed(this, 300);
            }
        }
    };

    public ThreePointLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(tick, 300);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is 60% of the smaller of a sixth of the width and half the height: at 120 by
        // 40 px it is 12 px, with centres at 20, 60 and 100 px.
        float r = Math.min(getWidth() / 6f, getHeight() / 2f) * 0.6f;
        for (int i = 0; i < 3; i++) {
            paint.setColor(i == current ? 0xFF1E88E5 : 0xFFBBDEFB);
            canvas.drawCircle(getWidth() * (2 * i + 1) / 6f, getHeight() / 2f, r, paint);
        }
    }
}
