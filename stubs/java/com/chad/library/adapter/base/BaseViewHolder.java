// Stand-in for BaseRecyclerViewAdapterHelper's BaseViewHolder, written from the app's callers
// (only the members they call, under the short names the callers use).
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    BaseQuickAdapter adapter;   // set by the adapter for item views (child clicks)

    public BaseViewHolder(View view) {
        super(view);
    }

    // getView
    public <T extends View> T d(int viewId) {
        return itemView.findViewById(viewId);
    }

    // setText
    public BaseViewHolder a(int viewId, CharSequence value) {
        ((TextView) d(viewId)).setText(value);
        return this;
    }

    // setTextColor
    public BaseViewHolder b(int viewId, int color) {
        ((TextView) d(viewId)).setTextColor(color);
        return this;
    }

    // setVisible: VISIBLE or INVISIBLE
    public BaseViewHolder b(int viewId, boolean visible) {
        d(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    // setGone: VISIBLE or GONE
    public BaseViewHolder c(int viewId, boolean visible) {
        d(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    // addOnClickListener: a click on this child goes to the adapter's OnItemChildClickListener
    public BaseViewHolder c(int viewId) {
        d(viewId).setOnClickListener(v -> adapter.onChildClick(v, getAdapterPosition()));
        return this;
    }
}
