/*
 * Insets every item by 5dp on all four sides, so neighbours sit 10dp apart and outer edges 5dp; at
 * density 2 each side gets 10px.
 */
package com.norrorix.work.store.view.recyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 每项四周留 5dp，相邻两项间隔 10dp
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int space = (int) (5 * parent.getResources().getDisplayMetrics().density);
        outRect.set(space, space, space, space);
    }
}
