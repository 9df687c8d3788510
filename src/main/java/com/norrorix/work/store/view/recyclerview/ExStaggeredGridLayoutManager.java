/*
 * Staggered grid that, once given a SpanSizeLookup, lays any item whose span size reaches the span
 * count across all columns.
 */
package com.norrorix.work.store.view.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 瀑布流布局，SpanSizeLookup 返回整行跨度的项（如加载更多）占满一行
 */
public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    @Override
    public void addView(View child, int index) {
        if (spanSizeLookup != null) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Set before super.addView so the layout sees the flag. With 2 columns, a footer of
            // span size 2 goes full width and an item of span size 1 stays in one column.
            lp.setFullSpan(spanSizeLookup.getSpanSize(lp.getViewLayoutPosition()) >= getSpanCount());
        }
        super.addView(child, index);
    }
}
