/*
 * Shows an image clipped to a rounded rectangle the full size of the view, with 8 dp corners.
 */
package com.braderia.zyz.dajiankangdiantongbao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片。
 */
public class XCRoundRectImageView extends ImageView {
    private Path path = new Path();
    private RectF rect = new RectF();

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The corner radius scales with screen density: at density 2 it is 16 px.
        float radius = 8 * getResources().getDisplayMetrics().density;
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip must be set before super.onDraw so that the image is drawn inside it.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
