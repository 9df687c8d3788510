/*
 * Passes its measured width and height to an optional listener after each measure pass.
 */
package com.norrorix.work.store.view.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 测量后把宽高告诉监听者（用于按显示尺寸解码缩略图）
 */
public class MyImageView_full extends ImageView {

    public interface OnMeasureListener {
        void onMeasure(int width, int height);
    }

    private OnMeasureListener onMeasureListener;

    public MyImageView_full(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        this.onMeasureListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (onMeasureListener != null) {
            // Fires on every onMeasure, which can run several times per layout with different
            // specs; a listener set later receives none of the earlier sizes.
            onMeasureListener.onMeasure(getMeasuredWidth(), getMeasuredHeight());
        }
    }
}
