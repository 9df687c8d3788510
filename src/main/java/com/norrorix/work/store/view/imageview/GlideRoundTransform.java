/*
 * Clips the whole view to a rounded rectangle with 5dp corners before the ImageView draws, so any
 * image shown in it, scaled or not, gets the rounded outline.
 */
package com.norrorix.work.store.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片（Glide 加载的课程封面）
 */
public class GlideRoundTransform extends ImageView {

    private final Path path = new Path();
    private final RectF rect = new RectF();

    public GlideRoundTransform(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At density 3 the corner radius is 15px.
        float radius = 5 * getResources().getDisplayMetrics().density;
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
