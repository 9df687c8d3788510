/*
 * Reports every scroll-state change to the listener and, when scrolling stops with no room left
 * downward, asks it for the next page.
 */
package com.norrorix.work.store.view.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * 滚动状态变化时记下首个可见位置；停在底部时通知 onPageIdle
 */
public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    public interface LoadMoreListener {
        void onPageIdle();

        void saveFirstVisible(RecyclerView recyclerView, int newState);
    }

    private LoadMoreListener listener;

    public RecyclerScrollListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        listener.saveFirstVisible(recyclerView, newState);
        // canScrollVertically(1) is false at the bottom, and also when the content fits without
        // scrolling.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
            listener.onPageIdle();
        }
    }
}
