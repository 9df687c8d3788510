/*
 * A GridLayoutManager taking a context and span count, adding no behaviour of its own.
 */
package com.norrorix.work.store.utils.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 放在 ScrollView 里时显示全部项（同 FullyLinearLayoutManager）
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
