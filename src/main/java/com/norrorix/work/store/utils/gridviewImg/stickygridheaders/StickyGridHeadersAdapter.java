/*
 * Contract for grouped grid data: adjacent items sharing a header id form one group, whose header
 * view comes from getHeaderView.
 */
package com.norrorix.work.store.utils.gridviewImg.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 分组网格的数据：相邻且 header id 相同的项属于同一组
 */
public interface StickyGridHeadersAdapter extends ListAdapter {

    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
