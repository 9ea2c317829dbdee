/*
 * Draws a horizontal progress line with the percentage text at the boundary between the done and
 * remaining parts; setProgress clamps the value and redraws.
 */
package com.braderia.zyz.dajiankangdiantongbao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度条：已完成部分、百分比文字、未完成部分排成一行。
 */
public class NumberProgressBar extends View {
    private int progress;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
    }

    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent spec; height is 20 dp unless the spec requires a different
        // value.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (20 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float gap = 4 * density;
        float textWidth = paint.measureText(text);
        // At 300 px wide, no padding, density 1 and 28 px text, barWidth is 264; at 50% the done
        // line ends at 132, the text starts at 136 and the remaining line runs from 168 to 300.
        float barWidth = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * gap;
        float cy = getHeight() / 2f;
        float left = getPaddingLeft();
        float reachedEnd = left + barWidth * progress / 100f;
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xFF1E88E5);
        if (progress > 0) {
            canvas.drawLine(left, cy, reachedEnd, cy, paint);
        }
        // Subtracting half of ascent plus descent centres the glyphs vertically on cy.
        canvas.drawText(text, reachedEnd + gap, cy - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(0xFFCCCCCC);
        if (progress < 100) {
            canvas.drawLine(reachedEnd + textWidth + 2 * gap, cy, left + barWidth + textWidth + 2 * gap, cy, paint);
        }
    }
}
