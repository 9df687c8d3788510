/*
 * Replaces a StickyGridHeadersAdapter given to the grid with an inner adapter that lays the data
 * out as cells: each group of adjacent items with the same header id gets a header cell in the
 * first column, filler cells to the row's end, then its items, with the group's last row padded by
 * fillers. The cell list depends on the column count, so onMeasure rebuilds it whenever GridView
 * settles on a new count, and changes in the wrapped adapter rebuild it through a registered
 * observer. Header cells measure to the grid's inner width and filler cells copy the height of the
 * cell before them; any other adapter is passed to GridView unchanged.
 */
package com.norrorix.work.store.utils.gridviewImg.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 带分组标题的 GridView：每组前占一整行标题，组末不满一行时用空格补齐
 */
public class StickyGridHeadersGridView extends GridView {

    private HeadersAdapter headersAdapter;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A plain adapter leaves headersAdapter null, so onMeasure skips the rebuild and GridView
        // uses the adapter as is.
        headersAdapter = adapter instanceof StickyGridHeadersAdapter ? new HeadersAdapter((StickyGridHeadersAdapter) adapter) : null;
        super.setAdapter(headersAdapter != null ? headersAdapter : adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 列数在测量时才确定，变化后重新分行
        if (headersAdapter != null && getNumColumns() > 0 && headersAdapter.columns != getNumColumns()) {
            headersAdapter.columns = getNumColumns();
            headersAdapter.notifyDataSetChanged();
            // Measuring again lets GridView size itself from the cells rebuilt for the new column
            // count instead of those built for the old one.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 标题格按整个网格的宽度测量和摆放
     */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            GridView grid = StickyGridHeadersGridView.this;
            // Before the grid is laid out getWidth is 0, so padding can make this negative; max
            // turns that into an exact width of 0.
            int width = grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * 空格与同一行前一格等高（GridView 以行末一格的高度排下一行）
     */
    private static class FillerCell extends View {
        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup parent = (ViewGroup) getParent();
            // A filler with no parent or at child index 0 measures 0 high; otherwise it copies the
            // measured height of the child just before it in the grid.
            int index = parent == null ? 0 : parent.indexOfChild(this);
            int height = index > 0 ? parent.getChildAt(index - 1).getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class HeadersAdapter extends BaseAdapter {
        /**
         * Markers stored in cells in place of a data index; every value 0 or above is a position
         * in the wrapped adapter.
         */
        private static final int HEADER = -1;
        private static final int FILLER = -2;

        private final StickyGridHeadersAdapter adapter;
        // 每格对应的数据下标，标题格/空格分别为 HEADER/FILLER
        private final ArrayList<Integer> cells = new ArrayList<Integer>();
        // 标题格对应组内第一项的下标
        private final ArrayList<Integer> headerItems = new ArrayList<Integer>();
        /**
         * Stays 1 until the grid's onMeasure copies in the measured column count; with 1 column
         * build adds no fillers at all.
         */
        int columns = 1;

        HeadersAdapter(StickyGridHeadersAdapter adapter) {
            this.adapter = adapter;
            // onChanged goes through the overridden notifyDataSetChanged, so it rebuilds the
            // cells; onInvalidated only passes the invalidation on.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
            build();
        }

        /**
         * Example with 3 columns and header ids A, A, B: item 0 adds its header at cell 0 and
         * fillers at 1 and 2, items 0 and 1 take cells 3 and 4, then item 2 pads cell 5, adds its
         * header at 6, fillers at 7 and 8, and itself at 9.
         */
        private void build() {
            cells.clear();
            headerItems.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                    // Pads out the previous group's last row so the header starts a new row.
                    while (cells.size() % columns != 0) {
                        addCell(FILLER, i);
                    }
                    addCell(HEADER, i);
                    // Fills the rest of the header's row so the group's first item begins at
                    // column 0.
                    while (cells.size() % columns != 0) {
                        addCell(FILLER, i);
                    }
                }
                addCell(i, i);
            }
        }

        private void addCell(int cell, int item) {
            cells.add(cell);
            // headerItems runs parallel to cells and holds the data index being processed, which
            // for a header cell is the first item of its group.
            headerItems.add(item);
        }

        @Override
        public void notifyDataSetChanged() {
            // Cells are rebuilt before listeners are told, so getCount and getView already reflect
            // the new layout.
            build();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            int item = cells.get(position);
            // Header and filler cells have no data item, so they report null here and id -1 below.
            return item >= 0 ? adapter.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = cells.get(position);
            return item >= 0 ? adapter.getItemId(item) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because header and filler cells are disabled even when every wrapped item is
            // enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int item = cells.get(position);
            return item >= 0 && adapter.isEnabled(item);
        }

        @Override
        public int getViewTypeCount() {
            // With N wrapped view types, header cells take type N and filler cells N+1, so a
            // recycled view is only handed back to a cell of its own kind.
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int item = cells.get(position);
            if (item >= 0) {
                return adapter.getItemViewType(item);
            }
            return adapter.getViewTypeCount() + (item == HEADER ? 0 : 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int item = cells.get(position);
            if (item >= 0) {
                return adapter.getView(item, convertView, parent);
            }
            if (item == FILLER) {
                // Fillers hold no content, so a recycled one is reused without change.
                return convertView != null ? convertView : new FillerCell(parent.getContext());
            }
            // The view type ensures a recycled view at a header position is a HeaderCell.
            HeaderCell cell = convertView != null ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
            // The group's first item index stands in as the position, and the cell's current child
            // is offered for reuse.
            View header = adapter.getHeaderView(headerItems.get(position), cell.getChildCount() > 0 ? cell.getChildAt(0) : null, cell);
            // The child is swapped only when the wrapped adapter returned a different view than
            // the one the cell already holds.
            if (cell.getChildCount() == 0 || cell.getChildAt(0) != header) {
                cell.removeAllViews();
                cell.addView(header);
            }
            return cell;
        }
    }
}
