// Stand-in for SmartRefreshLayout's SmartRefreshLayout view, written from the app's callers.
// Wraps one content child (the first child, from the layout file). Dragging down while the content
// is at its top, or up while it is at its bottom, past the header height starts a refresh or a
// load-more; the header/footer stays shown until finishRefresh/finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private ClassicsHeader header;
    private ClassicsFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private final int touchSlop;
    private final int threshold;   // header/footer height, also the drag needed to start
    private float downY;
    private int offset;            // content shift: > 0 header shown, < 0 footer shown
    private int dragging;          // 1 pulling down, -1 pulling up, 0 none
    private int busy;              // 1 refreshing, -1 loading more, 0 idle

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    public RefreshLayout setRefreshHeader(ClassicsHeader header) {
        this.header = header;
        addView(header);
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(ClassicsFooter footer) {
        this.footer = footer;
        addView(footer);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finish(1, success);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        return finish(-1, success);
    }

    private RefreshLayout finish(int direction, boolean success) {
        if (busy == direction) {
            showState(direction, success ? 3 : 4);
            postDelayed(() -> {
                busy = 0;
                // Snaps back at once. The library animates the header or footer back out of view.
                setOffset(0);
                showState(direction, 0);
            }, 300);
        }
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int barHeight = MeasureSpec.makeMeasureSpec(threshold, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(width, i == 0 ? MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY) : barHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        getChildAt(0).layout(0, 0, width, height);
        if (header != null) {
            header.layout(0, -threshold, width, 0);
        }
        if (footer != null) {
            footer.layout(0, height, width, height + threshold);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragging == 0) {
            startDrag(ev.getY() - downY);
        }
        return dragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging != 0 || startDrag(dy)) {
                    int value = (int) (dy / 2);
                    setOffset(dragging > 0 ? Math.max(0, value) : Math.min(0, value));
                    showState(dragging, Math.abs(offset) >= threshold ? 1 : 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    release();
                }
                dragging = 0;
                break;
        }
        return true;
    }

    private boolean startDrag(float dy) {
        View content = getChildAt(0);
        if (busy == 0 && dy > touchSlop && refreshListener != null && !content.canScrollVertically(-1)) {
            dragging = 1;
        } else if (busy == 0 && dy < -touchSlop && loadMoreListener != null && !content.canScrollVertically(1)) {
            dragging = -1;
        }
        return dragging != 0;
    }

    private void release() {
        if (Math.abs(offset) < threshold) {
            setOffset(0);
            return;
        }
        busy = dragging;
        setOffset(busy * threshold);
        showState(busy, 2);
        if (busy > 0) {
            refreshListener.onRefresh(this);
        } else {
            loadMoreListener.onLoadMore(this);
        }
    }

    private void setOffset(int value) {
        offset = value;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(value);
        }
    }

    private void showState(int direction, int state) {
        if (direction > 0 && header != null) {
            header.setState(state);
        } else if (direction < 0 && footer != null) {
            footer.setState(state);
        }
    }
}
