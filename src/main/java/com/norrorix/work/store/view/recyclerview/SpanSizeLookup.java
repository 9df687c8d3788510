/*
 * Gives the LoadMoreAdapter footer the full spanCount and every other position one span; with 3
 * columns the footer fills a row of its own.
 */
package com.norrorix.work.store.view.recyclerview;

import android.support.v7.widget.GridLayoutManager;

/**
 * 加载更多项占满 spanCount 列，其余项占一列
 */
public class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private LoadMoreAdapter adapter;
    private int spanCount;

    public SpanSizeLookup(LoadMoreAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isFooter(position) ? spanCount : 1;
    }
}
