// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter, written from the app's callers
// (only the members they call).
// Header views come first and count in the adapter positions; listeners get the data position.
package com.chad.library.adapter.base;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    protected Context mContext;

    private final int layoutResId;
    private final List<T> data;
    private final List<View> headers = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnItemChildClickListener childClickListener;
    private boolean animationOpen;
    private int lastAnimatedPosition = -1;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data;
    }

    // fills one item view
    protected abstract void convert(K helper, T item);

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        childClickListener = listener;
    }

    public void addHeaderView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headers.add(view);
        notifyDataSetChanged();
    }

    // items fade in the first time they are shown
    public void openLoadAnimation() {
        animationOpen = true;
    }

    @Override
    public int getItemCount() {
        return headers.size() + data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each header view is its own item here, with view type -1 for the first, -2 for the
        // second and so on, and headers.size() positions come before the data. For example,
        // position 1 with two headers gives -2 and headers.get(1). The library instead puts all
        // header views into one LinearLayout that takes a single position.
        return position < headers.size() ? -1 - position : 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType < 0) {
            return (K) new BaseViewHolder(headers.get(-1 - viewType));
        }
        // the app's adapters all use BaseViewHolder itself as K
        K holder = (K) new BaseViewHolder(LayoutInflater.from(mContext).inflate(layoutResId, parent, false));
        holder.adapter = this;
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(this, v, holder.getAdapterPosition() - headers.size());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (position >= headers.size()) {
            convert(holder, data.get(position - headers.size()));
        }
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        int position = holder.getLayoutPosition();
        if (animationOpen && position >= headers.size() && position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f).setDuration(300).start();
        }
    }

    void onChildClick(View view, int adapterPosition) {
        if (childClickListener != null) {
            childClickListener.onItemChildClick(this, view, adapterPosition - headers.size());
        }
    }
}
