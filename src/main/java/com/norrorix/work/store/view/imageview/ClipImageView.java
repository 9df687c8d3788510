/*
 * Lets the user pinch-zoom and drag an image under a square frame that is inset 30dp from the left
 * and right edges and centred vertically, then copies the framed pixels into a new bitmap. One
 * Matrix holds the image placement: fitFrame resets it whenever the view size or the bitmap
 * changes, gestures post scale and translation onto it, and clip draws the drawable through that
 * same matrix so the result matches the screen.
 */
package com.norrorix.work.store.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 头像裁剪：图片可缩放、拖动，正方形裁剪框距左右各 30dp，clip() 返回框内图像
 */
public class ClipImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    /**
     * Crop square in view coordinates; it stays empty until the first onSizeChanged, which keeps
     * fitFrame and clip inert before layout.
     */
    private final Rect frame = new Rect();
    private final Paint paint = new Paint();
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes the ImageView draw through the matrix set here instead of fitting the image
        // itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = detector.getScaleFactor();
                // Scaling about the gesture focus keeps the point between the fingers fixed on
                // screen.
                matrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int margin = (int) (30 * getResources().getDisplayMetrics().density);
        // At density 3 on a 1080x1920 view: margin 90, size 900, and the frame runs from (90,510)
        // to (990,1410). A view narrower than 60dp gives a negative size and an empty frame.
        int size = w - 2 * margin;
        frame.set(margin, (h - size) / 2, margin + size, (h + size) / 2);
        fitFrame();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Each new bitmap is fitted so it starts out covering the frame; a bitmap set before
        // layout is fitted later, from onSizeChanged.
        fitFrame();
    }

    /**
     * 图片铺满裁剪框并居中
     */
    private void fitFrame() {
        Drawable d = getDrawable();
        if (d == null || frame.isEmpty()) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // The larger ratio makes the image cover the frame on both axes. A 600x400 image in a
        // 900x900 frame gets max(1.5, 2.25) = 2.25 and becomes 1350x900. It then moves by (540 -
        // 675, 960 - 450) = (-135, 510), so both centres meet.
        float scale = Math.max(frame.width() / (float) dw, frame.height() / (float) dh);
        matrix.setScale(scale, scale);
        matrix.postTranslate(frame.centerX() - dw * scale / 2, frame.centerY() - dh * scale / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the scale detector first so that it can track pinches.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger and never during a pinch; lastX/lastY are still
                // updated, so the next drag step starts from the current position instead of
                // jumping.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Consumes every event, including ACTION_DOWN, so the view keeps receiving the moves that
        // follow.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 框外半透明遮罩 + 白色边框
        paint.setStyle(Paint.Style.FILL);
        // Four bands cover the area around the frame without overlapping: full-width strips above
        // and below it, then left and right strips between frame.top and frame.bottom.
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
    }

    /**
     * 裁剪框内的图像；没有图片时返回 null
     */
    public Bitmap clip() {
        Drawable d = getDrawable();
        if (d == null || frame.isEmpty()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the frame's top-left corner and then applying the view matrix reproduces the
        // on-screen placement, with the frame corner at the bitmap origin; anything outside the
        // frame falls off the bitmap.
        canvas.translate(-frame.left, -frame.top);
        canvas.concat(matrix);
        d.draw(canvas);
        return bitmap;
    }
}
