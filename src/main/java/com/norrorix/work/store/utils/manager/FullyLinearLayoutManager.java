package com.norrorix.work.store.utils.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 放在 ScrollView 里时显示全部项：ScrollView 给出 UNSPECIFIED 高度，LinearLayoutManager
 * 的自动测量（support 23.2 起始终开启）据此排出全部项，RecyclerView 取其总高
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Adds no behaviour of its own; the full height comes from the parent class's measuring.
     */
    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
