/*
 * Wraps another RecyclerView adapter and, whenever that adapter has items, appends one footer row
 * inflated from item_load_more. Positions below the wrapped count, their view types and their
 * holders pass straight through; only the extra last position is handled here.
 */
package com.norrorix.work.store.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.work.store.R;

/**
 * 包装列表适配器，在有数据时末尾加一个“加载更多”项
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The wrapped adapter's view types must not use this value, or its rows would be taken for the
     * footer.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private RecyclerView.Adapter adapter;

    public LoadMoreAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Nothing here observes the wrapped adapter, so its data changes reach the list only through
     * this call.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public boolean isFooter(int position) {
        // With 10 wrapped items, positions 0 to 9 are data and 10 is the footer, for 11 in all;
        // with none there is no footer at all.
        return adapter.getItemCount() > 0 && position == adapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        int count = adapter.getItemCount();
        return count > 0 ? count + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass holds the footer view.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isFooter(position)) {
            adapter.onBindViewHolder(holder, position);
        }
    }
}
